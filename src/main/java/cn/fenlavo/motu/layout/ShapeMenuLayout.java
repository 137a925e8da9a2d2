/*
 * A RelativeLayout whose constructor inflates the shapeMenu layout into itself, so the menu's
 * child views exist right after construction.
 */
package cn.fenlavo.motu.layout;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;


public class ShapeMenuLayout extends RelativeLayout {

    public ShapeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.shapeMenu, this);
    }

}
