/*
 * Inflates auto_beauty_layout as the children of this RelativeLayout and keeps the context and
 * inflater for later use.
 */
package cn.fenlavo.motu.layout;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;


public class AutoBeautyLayout extends RelativeLayout {

    public Context context;
    public LayoutInflater inflater;

    public AutoBeautyLayout(Context context, AttributeSet attr) {
        super(context, attr);
        int id = R.layout.auto_beauty_layout;
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated views directly under this layout.
        inflater.inflate(id, this);
    }

    /**
     * Has an empty body, so calling it has no effect.
     */
    public void resetState() {
    }
}
