/*
 * Inflates the rotate menu into itself and keeps its part_effect_layout row, which getButtonBar
 * returns to callers.
 */
package cn.garrilix.motu.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selfie.beautycam.camera.makeup.R;

public class RotateMenuLayout extends RelativeLayout {
	public LinearLayout buttonBar = null;
	
    public RotateMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With a root given, inflate returns this layout, so findViewById searches the children
        // just added.
        buttonBar = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.rotate_menu_layout, this)
        .findViewById(R.id.part_effect_layout);
    }
    
    public LinearLayout getButtonBar() {
    	return buttonBar;
    }
}
