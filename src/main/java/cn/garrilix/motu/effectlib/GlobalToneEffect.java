/*
 * Applies brightness, contrast and saturation to the whole image from three seek bars in a tone
 * menu. perform resets the three stored levels to 50, installs the menu, wires a press-and-hold
 * compare view, and hooks each seek bar's stop-tracking event to applyTone. applyTone rebuilds the
 * result from sourceBitmap using all three stored levels, so adjustments do not pile up across
 * calls. onOk and onCancel remove the menu before handing over to the superclass.
 */
package cn.garrilix.motu.effectlib;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.filters.ImageProcessUtils;
import cn.garrilix.motu.view.TwoWaysRangeSeekBar;
import cn.garrilix.motu.layout.ToneMenuLayout;
import cn.garrilix.motu.photowonder.MainApplication;

import com.selfie.beautycam.camera.makeup.R;

import app.editor.ErrorHandler;
import app.editor.LayoutController;
import app.editor.StatsReporter;

/**
 * 全图色调调节效果
 */
public class GlobalToneEffect extends GlobalEffect
{
	/**
	 * Brightness level; perform sets it to 50, and the seek bar passes its value plus 50.
	 */
	public int brightness;
	
	public int contrast;
	
	public int saturation;
	
	/**
	 * Created in perform and set back to null by releaseMenuLayout.
	 */
	public View menuLayout = null;

	public GlobalToneEffect(LayoutController controller)
	{
		super(controller);
		setType(30);
	}

	// clickType: 0 = brightness, 1 = contrast, anything else = saturation
	public final void applyTone(int param,int clickType)
	{
		try {
			// Pixels are read fresh from sourceBitmap on every call, so the result shows only the
			// current three levels, not earlier passes.
			int width = sourceBitmap.getWidth(), height = sourceBitmap.getHeight();
			int[] provideArray = new int[width * height];
			sourceBitmap.getPixels(provideArray, 0, width, 0, 0, width, height);

			// Only the level that changed is updated; the other two keep their last values, and
			// all three are applied together below.
			switch (clickType)
			{
			case 0:
				brightness=param;
				break;
			case 1:
				contrast=param;
				break;
			default:
				saturation=param;
				break;
			}
			// Brightness and then contrast modify the int array in place before it is written out.
			CMTProcessor.brightEffect(provideArray, width, height, brightness);
			CMTProcessor.contrastEffect(provideArray, width, height, contrast);
			Bitmap dstBitmap = getGroundImage().getBitmap();
			// Uses the source width and height, so the ground image's bitmap must be at least that
			// large; otherwise setPixels throws and the generic catch below only prints it.
			dstBitmap.setPixels(provideArray, 0, width, 0, 0, width, height);
			// Saturation works directly on the written bitmap, so it acts on pixels that are
			// already brightened and contrasted.
			ImageProcessUtils.saturation(getGroundImage().getBitmap(), saturation);
			getGroundImage().refresh();
			
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// Out-of-memory goes to the shared error handler; other exceptions are only printed.
			ErrorHandler.handleOutOfMemory(getScreenControl());
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean onCancel() {
		// releaseMenuLayout checks for null, so reaching this after onOk does no harm.
		releaseMenuLayout();
		return super.onCancel();
	}

	@Override
	public boolean onOk() {
		releaseMenuLayout();
		return super.onOk();
	}
	@Override
	public void perform() {
		super.perform();
		// All three levels go back to 50 each time the effect starts, so earlier sessions carry
		// nothing over.
		saturation=50;
		contrast=50;
		brightness=50;
		menuLayout = new ToneMenuLayout(getLayoutController().getActivity(), null);
		addMenuLayout(menuLayout);
		
		StatsReporter.getInstance(MainApplication.getAppInstance()).reportEvent("kes", "ve_tone");
		
		((ToneMenuLayout)menuLayout).getCompareView().setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Holding the compare view shows the untouched sourceBitmap under the
				// original-image name; release or cancel brings back screenBitmap and the tone
				// name. Returning true keeps the rest of the gesture coming to this listener.
				int action = event.getAction();
				switch (action)
				{
				case MotionEvent.ACTION_DOWN:
					getLayoutController().setFilterNameFromRes(R.string.yuan_tu);
					getGroundImage().setBitmap(sourceBitmap);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					getLayoutController().setFilterName(getActivity().getString(R.string.tone));				
					getGroundImage().setBitmap(screenBitmap);
					break;
				}
				return true;
			}
		});
		
		menuLayout.setVisibility(View.VISIBLE);
		TwoWaysRangeSeekBar contrastSeekBar = (TwoWaysRangeSeekBar) menuLayout.findViewById(R.id.contrast_degree_layout);
		TwoWaysRangeSeekBar brightnessSeekBar = (TwoWaysRangeSeekBar) menuLayout.findViewById(R.id.brightness_degree_layout);
		TwoWaysRangeSeekBar saturationSeekBar = (TwoWaysRangeSeekBar) menuLayout.findViewById(R.id.saturation_degree_layout);
		// Only onStopTrackingTouch acts, so the image is recomputed once when the finger lifts,
		// not on each step of a drag.
		contrastSeekBar.setOnRangeSeekBarChangeListener(new TwoWaysRangeSeekBar.OnRangeSeekBarChangeListener() {

			@Override
			public void onValueChanged(final TwoWaysRangeSeekBar bar,
											final int minValue, final boolean isFromUser) {

			}

			@Override
			public void onStartTrackingTouch(final TwoWaysRangeSeekBar bar, final int minValue) {

			}

			@Override
			public void onStopTrackingTouch(final TwoWaysRangeSeekBar bar, final int minValue) {

				// Offsets the bar value by 50; a bar value of -20 gives contrast 30. Type 1
				// selects contrast.
				applyTone(minValue + 50, 1);
			}
		});

		brightnessSeekBar.setOnRangeSeekBarChangeListener(new TwoWaysRangeSeekBar.OnRangeSeekBarChangeListener() {

			@Override
			public void onValueChanged(final TwoWaysRangeSeekBar bar,
											final int minValue, final boolean isFromUser) {

			}

			@Override
			public void onStartTrackingTouch(final TwoWaysRangeSeekBar bar, final int minValue) {

			}

			@Override
			public void onStopTrackingTouch(final TwoWaysRangeSeekBar bar, final int minValue) {

				// Type 0 selects brightness.
				applyTone(minValue + 50, 0);

			}
		});

		saturationSeekBar.setOnRangeSeekBarChangeListener(new TwoWaysRangeSeekBar.OnRangeSeekBarChangeListener() {

			@Override
			public void onValueChanged(final TwoWaysRangeSeekBar bar,
											final int minValue, final boolean isFromUser) {

			}

			@Override
			public void onStartTrackingTouch(final TwoWaysRangeSeekBar bar, final int minValue) {

			}

			@Override
			public void onStopTrackingTouch(final TwoWaysRangeSeekBar bar, final int minValue) {

				// Type 2 falls into the default branch, which sets saturation.
				applyTone(minValue + 50, 2);

			}
		});

	}
	
	/**
	 * Clearing the field after removal stops a second call from removing the layout twice.
	 */
	public final void releaseMenuLayout() {
		if(menuLayout != null){
			removeMenuLayout(menuLayout);
			menuLayout = null;
		}
	}
	
	/**
	 * Left empty because the seek bars call applyTone directly.
	 */
	@Override
	public void update(int value) {
	}
	
	@Override
	public void stopUpdate(int value, boolean isFromUser) {
	}
}
