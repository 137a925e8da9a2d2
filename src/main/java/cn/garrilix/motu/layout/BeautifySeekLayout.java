/*
 * Wraps an inflated panel made of a label, a DegreeBarLayout that holds the real slider, a button,
 * a guide trigger and a bottom container. The inherited seekBar field is pointed at whichever bar
 * the DegreeBarLayout currently uses, so setSeekbarType can only run once degreeLayout has been
 * found. Tapping the guide view opens guide 1 through GuideHelper.
 */
package cn.garrilix.motu.layout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selfie.beautycam.camera.makeup.R;

import app.editor.GuideHelper;

public class BeautifySeekLayout extends SeekBarLayout {
    public TextView label;
    public DegreeBarLayout degreeLayout;
    public Button moveOnlyButton;
    public View guideView;
    public RelativeLayout bottomLayout;

    public BeautifySeekLayout(Context context, AttributeSet attrs ) {
        super(context, attrs);
        final View root = LayoutInflater.from(context).inflate(R.layout.partial_seek_layout, this);
        label = (TextView)root.findViewById(R.id.beautify_label);
        degreeLayout = (DegreeBarLayout)root.findViewById(R.id.degree_layout);
        // This needs degreeLayout from the line above, because it copies the degree layout's
        // current bar into the inherited seekBar field.
        setSeekbarType(false);
        moveOnlyButton = (Button)root.findViewById(R.id.move_only_btn);
        guideView = root.findViewById(R.id.effect_guide);
        guideView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The clicked view's context must be an Activity for this cast to succeed.
				new GuideHelper().showGuide((Activity)view.getContext(), 1);
			}
		});
        bottomLayout = (RelativeLayout) root.findViewById(R.id.beautify_bottom_layout);
    }

    public RelativeLayout getBottomLayout() {
        return this.bottomLayout;
    }

    public Button getButton() {
        return moveOnlyButton;
    }

    public View getGuideBtn(){
    	return guideView;
    }
    
    public DegreeBarLayout getmSeekBarLayout() {
        return this.degreeLayout;
    }

    /**
     * An id of 0 hides the label. Any other value is used as a string resource and makes the label
     * visible.
     */
    public void setBeautifyLabel(int id) {
        if (id != 0) {
            label.setText(id);
            label.setVisibility(View.VISIBLE);
        } else
            label.setVisibility(View.GONE);
    }

    /**
     * Both branches read the bar back from degreeLayout after switching, because setType changes
     * which bar is visible and active. Without that read, seekBar would still point at the bar
     * that was just hidden.
     */
    public void setSeekbarType(boolean type) {
        if (type) {
            this.degreeLayout.setType(true);
            this.seekBar = degreeLayout.getSeekBar();
        } else {
        	this.degreeLayout.setType(false);
            this.seekBar = degreeLayout.getSeekBar();
            
        }
    }
}
