/*
 * Inflates the water reflection controls and sends their clicks to onClick. The checker toggles
 * its selected state, four direction buttons keep at most one marked selected, and the guide
 * button opens a guide. Changes are reported through the Callback given to setCallback; with none
 * set, only the views change. Direction codes are 0 bottom, 1 left, 2 up and 3 right, in both
 * onClick and setDirection.
 */
package cn.garrilix.motu.layout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.selfie.beautycam.camera.makeup.R;

import app.editor.GuideHelper;

public class WaterReflectionLayout extends RelativeLayout implements View.OnClickListener{

	public DegreeBarLayout seekBarLayout;
	
	public View checkerView;
	public Callback callback;
	
	public View bottomView;
	public View upView;
	public View leftView;
	public View rightView;
	public View coverView;
	
	public View selectedView;
	
	public WaterReflectionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.water_reflection_layout, this);
		
		seekBarLayout = (DegreeBarLayout)view.findViewById(R.id.degree_layout);
		checkerView = view.findViewById(R.id.water_reflection_checker);
		bottomView = view.findViewById(R.id.water_reflection_bottom);
		upView = view.findViewById(R.id.water_reflection_up);
		leftView = view.findViewById(R.id.water_reflection_left);
		rightView = view.findViewById(R.id.water_reflection_right);
		coverView = view.findViewById(R.id.water_reflection_cover);
		
		view.findViewById(R.id.water_reflection_guide).setOnClickListener(this);
		checkerView.setOnClickListener(this);
		bottomView.setOnClickListener(this);
		upView.setOnClickListener(this);
		leftView.setOnClickListener(this);
		rightView.setOnClickListener(this);
		coverView.setOnClickListener(this);
	}

	/**
	 * Unselects the checker, reports onDeselect and shows the cover view; select does the reverse
	 * and sets the cover to GONE.
	 */
	public final void deselect() {
		checkerView.setSelected(false);
		if (callback != null) {
			callback.onDeselect();
		}
		if (coverView != null) {
			coverView.setVisibility(View.VISIBLE);
		}
	}
	
	public final void select() {
		checkerView.setSelected(true);
		if (callback != null) {
			callback.onSelect();
		}
		if (coverView != null) {
			coverView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Restores a saved state. select or deselect fires the matching callback, but codes 0 to 3
	 * mark a direction button without calling onDirectionChange. Any other code clicks the bottom
	 * button, which goes through onClick and does report direction 0.
	 */
	public void setDirection(int direction, boolean isSelected) {
		if (isSelected) {
			select();
			if (coverView != null) {
				coverView.setVisibility(View.GONE);
			}
		} else {
			deselect();
			if (coverView != null) {
				coverView.setVisibility(View.VISIBLE);
			}
		}
		switch (direction) {
			case 0: 
				selectView(bottomView);
				break;
			case 1:
				selectView(leftView);
				break;
			case 2:
				selectView(upView);
				break;
			case 3:
				selectView(rightView);
				break;
			default:
				bottomView.performClick();
				break;
		}
	}
	
	/**
	 * Clears the previous button's selected flag before marking the new one; choosing the view
	 * already selected does nothing.
	 */
	public final void selectView(View view) {
		if (selectedView != view) {
			if (selectedView != null) {
				selectedView.setSelected(false);
			}
			
			view.setSelected(true);
			selectedView = view;
		}
	}
	
	public DegreeBarLayout getSeekBarLayout() {
		return this.seekBarLayout;
	}

	/**
	 * Clicks on the cover view fall into the default branch and do nothing, but they are still
	 * consumed, so views beneath it do not receive them.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.water_reflection_checker:
			if (checkerView.isSelected()) {
				deselect();
			} else {
				select();
			}
			break;
		case R.id.water_reflection_bottom:
			selectView(bottomView);
			if (callback != null) {
				callback.onDirectionChange(0);
			}
			break;
		case R.id.water_reflection_up:
			selectView(upView);
			if (callback != null) {
				callback.onDirectionChange(2);
			}
			break;
		case R.id.water_reflection_left:
			selectView(leftView);
			if (callback != null) {
				callback.onDirectionChange(1);
			}
			break;
		case R.id.water_reflection_right:
			selectView(rightView);
			if (callback != null) {
				callback.onDirectionChange(3);
			}
			break;
		case R.id.water_reflection_guide:
			// The view's context must be an Activity, or the cast throws.
			new GuideHelper().showGuide((Activity) v.getContext(), 2);
			break;
		default:
			break;
		}
	}
	
	public void setCallback(Callback callback) {
		this.callback = callback;
	}
	
	public interface Callback {
		public void onSelect();
		
		public void onDeselect();
		
		public void onDirectionChange(int direction);
	}
	
}
