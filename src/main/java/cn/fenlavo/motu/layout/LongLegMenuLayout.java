/*
 * Holds two draggable sliders that mark a vertical range, along with a degree bar, a percentage
 * label, a compare button and a guide button. The slider callbacks keep topSliderActive pointing
 * at whichever slider is currently upper. When the sliders cross, they swap backgrounds and
 * boundaries, so the listener always receives the upper edge first and the lower edge second.
 */
package cn.fenlavo.motu.layout;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenlavo.lib.view.SelectSlider;


public class LongLegMenuLayout extends RelativeLayout implements SelectSlider.OnSlideListener {

	public interface SelectionListener {
		public void onSelectionStart(int topY);

		public void onSelectionConfirm(int topY, int bottomY);
	}

	public View view;
	public VerticalDegreeBarLayout verticalBar;
	public TextView alphaText;
	public TextView compareBtn;
	public View guideBtn;
	public SelectSlider topSlider;
	public SelectSlider bottomSlider;
	/**
	 * True while topSlider is not below bottomSlider; it flips each time the two cross.
	 */
	public boolean topSliderActive = false;
	public SelectionListener selectionListener;

	public LongLegMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		view = LayoutInflater.from(context).inflate(R.layout.long_leg_menu, this);
		verticalBar = (VerticalDegreeBarLayout) view.findViewById(R.id.vertical_degree_bar);
		alphaText = (TextView) view.findViewById(R.id.alpha_text);
		compareBtn = (TextView) view.findViewById(R.id.compare_btn);
		guideBtn = view.findViewById(R.id.guide_btn);
		topSlider = (SelectSlider) view.findViewById(R.id.top_slider);
		bottomSlider = (SelectSlider) view.findViewById(R.id.bottom_slider);
		topSlider.setOnSlideListener(this);
		bottomSlider.setOnSlideListener(this);

		topSliderActive = true;
	}

	@Override
	public void onSlideStart(SelectSlider slider, int curPos) {
		if (selectionListener != null)
			selectionListener.onSelectionStart(curPos);
		slider.bringToFront();
	}

	@Override
	public void onSlideMove(SelectSlider slider, int curPos) {
		// Example: if topSlider is dragged from 200 to 310 while bottomSlider sits at 300, the
		// flag turns false and the sliders swap looks and limits. Dragging it back to 290 flips
		// the flag again.
		boolean needsSwap = false;

		if (topSliderActive && topSlider.getCenterY() >= bottomSlider.getCenterY()) {
			topSliderActive = false;
			needsSwap = true;
		} else if (!topSliderActive && topSlider.getCenterY() <= bottomSlider.getCenterY()) {
			topSliderActive = true;
			needsSwap = true;
		}

		if (needsSwap) {
			topSlider.swapBackground(bottomSlider);
			topSlider.swapBoundaries(bottomSlider);
		}
	}

	@Override
	public void onSlideEnd(SelectSlider slider, int curPos) {
		int topY, bottomY;

		if (topSliderActive) {
			topY = topSlider.getCenterY();
			bottomY = bottomSlider.getCenterY();
			topSlider.bringToFront();
		} else {
			topY = bottomSlider.getCenterY();
			bottomY = topSlider.getCenterY();
			bottomSlider.bringToFront();
		}

		if (selectionListener != null)
			selectionListener.onSelectionConfirm(topY, bottomY);
	}

	public boolean hasVisibleSlider() {
		return topSlider.getVisibility() == View.VISIBLE || bottomSlider.getVisibility() == View.VISIBLE;
	}

	public TextView getCompareBtn() {
		return compareBtn;
	}

	public View getGuideBtn() {
		return guideBtn;
	}

	public void setAlphaText(int value) {
		alphaText.setText(value + "%");
	}

	public void setOnLongLegSelectionConfirmListener(SelectionListener listener) {
		selectionListener = listener;
	}

	public void setSliderShown(boolean show) {
		// Hiding uses INVISIBLE, so the sliders keep their layout space.
		topSlider.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		bottomSlider.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	public void setTopSliderOffset(int offset) {
		// Moves whichever slider is currently upper, not always topSlider.
		if (topSliderActive)
			topSlider.shiftBy(offset);
		else
			bottomSlider.shiftBy(offset);
	}
}
