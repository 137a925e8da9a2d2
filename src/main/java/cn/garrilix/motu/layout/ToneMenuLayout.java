/*
 * Inflates the tone menu layout into itself when constructed; getCompareView then finds the
 * compare button in that tree, or returns null if the id is absent.
 */
package cn.garrilix.motu.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.selfie.beautycam.camera.makeup.R;

public class ToneMenuLayout extends RelativeLayout {
    public ToneMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.tone_layout, this);
    }

    public View getCompareView() {
        return findViewById(R.id.compare_button);
    }
}
