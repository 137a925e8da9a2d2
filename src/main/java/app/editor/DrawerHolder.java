/*
 * Wraps one page indicator animator built from the options and listener: stopAll stops and resets
 * it, pauseDrawing only stops it, and setValue passes a progress value to playProgress.
 */
package app.editor;

public class DrawerHolder {
	public PageIndicatorAnimator delegate;

	public DrawerHolder(IndicatorOptions mOptions,
                        IndicatorAnimators.AnimationListener listener) {
		delegate = new PageIndicatorAnimator(mOptions, listener);
	}

	public void stopAll() {
		if(delegate != null){
			delegate.stop();
			delegate.reset();
		}
	}

	/**
	 * 只停止，不reset
	 */
	public void pauseDrawing(){
		if(delegate != null){
			delegate.stop();
		}
	}
	public void setValue(float value) {
		if(delegate != null){
			delegate.playProgress(value);
		}
	}
	
	
	
}
