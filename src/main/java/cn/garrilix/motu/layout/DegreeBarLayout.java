/*
 * A labelled slider row with two TwoWaysRangeSeekBar views, a normal one and a small one. Only one
 * of them is visible and held in the inherited seekBar field at a time. The row also has optional
 * plus and minus icons. The constructor inflates the views first and applies XML attributes
 * second, because the attribute step hides, swaps and styles views that must already exist. After
 * setType switches the bar, any caller that stored the old seekBar must read it again.
 */
package cn.garrilix.motu.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrilix.motu.view.TwoWaysRangeSeekBar;

import com.selfie.beautycam.camera.makeup.R;

import app.editor.StyleableIds;

public class DegreeBarLayout extends SeekBarLayout {
	public ImageView plusButton;
    public ImageView minusButton;
    public TextView labelView;
    /**
     * True while the small bar is the active one. setType compares against it to skip switches
     * that would change nothing.
     */
    public boolean smallMode;

    public DegreeBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        initAttributes( context, attrs );
    }
    
    public final void initAttributes( Context context, AttributeSet attrs ) {
        // Indexes are positions in StyleableIds.degreeBarLayout. Missing attributes give null, false
        // or 0.
        final TypedArray typedArray = context.obtainStyledAttributes( attrs, StyleableIds.degreeBarLayout);
        String label = typedArray.getString(1);
        setLabel(label);
        this.smallMode = typedArray.getBoolean(4, false);
        // In small mode, the normal bar that initViews made visible is hidden, and seekBar is
        // moved to degree_bar_small.
        if (this.smallMode) {
            this.seekBar.setVisibility(View.GONE);
            this.seekBar = (TwoWaysRangeSeekBar) findViewById(R.id.degree_bar_small);
            this.seekBar.setVisibility(View.VISIBLE);
        }
        
        // A missing icon resource hides that button here.
        int resid = typedArray.getResourceId(3, 0);
        if ( resid > 0 ) {
            plusButton.setImageResource(resid);
        } else {
            plusButton.setVisibility(View.GONE);
        }

        resid = typedArray.getResourceId(2, 0);
        if ( resid > 0 ) {
        	minusButton.setImageResource(resid);
        } else {
        	minusButton.setVisibility(View.GONE);
        }
        // Attribute index 0 decides the final visibility of both buttons and overrides the GONE
        // set above. With hide false, both buttons show even if they have no image.
        boolean hide = typedArray.getBoolean(0, false);
        if (hide) {
            hideButtons();
        } else {
            showButtons();
        }
    }
    
    public final void hideButtons() {
        this.plusButton.setVisibility(View.GONE);
        this.minusButton.setVisibility(View.GONE);

    }
    
    /**
     * Only degree_bar is made visible here; degree_bar_small keeps the state given in the layout
     * file.
     */
    public final void initViews( Context context ) {
        LayoutInflater.from(context).inflate(R.layout.degree_layout, this);
        this.plusButton = (ImageView) findViewById(R.id.plus_button);
        this.minusButton = (ImageView)findViewById(R.id.minus_button);
        this.labelView = (TextView)findViewById(R.id.degree_label);

        this.seekBar = (TwoWaysRangeSeekBar) findViewById(R.id.degree_bar);
        this.seekBar.invalidate();
        this.seekBar.setVisibility(View.VISIBLE);
    }
    
    public final void showButtons() {
        this.plusButton.setVisibility(View.VISIBLE);
        this.minusButton.setVisibility(View.VISIBLE);
    }
    
    public void setLabel(String label) {
    	// Null, empty or whitespace-only text hides the label. For example, "  " trims to length 0
    	// and gives GONE.
    	if(label == null || label.trim().length() == 0){
    		labelView.setVisibility(GONE);
    	}else {
    		labelView.setVisibility(VISIBLE);
    		labelView.setText(label);
    	}
    }
    
    /**
     * If smallMode is false, setType(true) hides degree_bar, sets the field to true and makes
     * degree_bar_small the visible bar held in seekBar. setType(false) does the reverse.
     */
    public void setType(boolean type) {
        if (type == this.smallMode) {
            return;
        }
        this.smallMode = type;
        
        if (type) {
            this.seekBar.setVisibility(View.GONE);
            this.seekBar = (TwoWaysRangeSeekBar)findViewById(R.id.degree_bar_small);
            this.seekBar.invalidate();
            this.seekBar.setVisibility(View.VISIBLE);
        } else {
            this.seekBar.setVisibility(View.GONE);
            this.seekBar = (TwoWaysRangeSeekBar)findViewById(R.id.degree_bar);
            this.seekBar.invalidate();
            this.seekBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A positive id is used as a string resource and shows the label; 0 or a negative id hides it.
     */
    public void setLabel(int id) {
    	if (id > 0) {
    		labelView.setVisibility(View.VISIBLE);
    		labelView.setText(id);
    	} else {
    		labelView.setVisibility(View.GONE);
    	}
    }
}
