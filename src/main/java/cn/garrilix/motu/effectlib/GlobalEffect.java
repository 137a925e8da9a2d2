/*
 * Base class for whole-image effects. perform resets the ground image, locks its movement and
 * scaling, and copies the current screen bitmap into sourceBitmap, which subclasses read. onOk and
 * onCancel recycle that copy, and two helpers map between 0..100 slider progress and a value
 * range.
 */
package cn.garrilix.motu.effectlib;

import android.graphics.Bitmap;

import app.editor.ErrorHandler;
import app.editor.EffectTool;
import app.editor.LayoutController;
import app.editor.MotionTracker;
import app.editor.SeekBarBinder;

public abstract class GlobalEffect extends EffectTool implements SeekBarBinder.ProgressListener {
	public Bitmap sourceBitmap = null;
	// 屏幕当前图像
	public Bitmap screenBitmap;
	
	public GlobalEffect(LayoutController layoutController) {
		super(layoutController);
		
		new MotionTracker();
	}
	
	public int valueToProgress( int value, int minValue, int maxValue ){
		// Integer mapping: value 400 in 120..1200 gives 25, and progressToValue(25) gives 390, so
		// a round trip can lose part of a step.
		return ( value - minValue ) * 100 / ( maxValue - minValue );
	}
	public int progressToValue( int progress, int minValue, int maxValue ){
		return ( maxValue - minValue ) * progress / 100 + minValue;
	}
	
	@Override
	public boolean onCancel() {
		if(sourceBitmap != null){
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
		
		return true;
	}

	@Override
	public boolean onOk() {
		if(sourceBitmap != null){
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
		return true;
	}

	@Override
	public void perform() {
		setNewStateBack();
		
		getGroundImage().reset();
		getGroundImage().setMovable(false);
		getGroundImage().setScalable(false);
		try {
			screenBitmap = getScreenControl().getCurrentBitmap();
			
			sourceBitmap = screenBitmap.copy(screenBitmap.getConfig(), false);//屏幕图像要复制下
		}catch ( OutOfMemoryError e ) {
			e.printStackTrace();
			ErrorHandler.handleOutOfMemory(getScreenControl());
		}
	}
}
