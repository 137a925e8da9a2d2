/*
 * Debounces clicks through one lazily created shared instance: tryAcquire returns false for the
 * first call and true for every call made within 500 ms after it, when a Handler posted on the
 * creating thread's Looper clears busy.
 */
package app.editor;

import android.os.Handler;

public class ClickThrottle {
	public Handler handler;
	public boolean busy;
	public static ClickThrottle instance = null;

	public ClickThrottle(){
		handler = new Handler();
		busy = false;
	}
	
	public static synchronized boolean tryAcquire(){
		if (instance == null){
			instance = new ClickThrottle();
		}
		return instance.acquire();
	}
	
	public boolean acquire(){
		boolean wasBusy = this.busy;
		if (this.busy == false){
			this.busy = true;
			handler.postDelayed(new Runnable(){

				@Override
				public void run() {
					busy = false;
				
				}}, 500);
		}
		return wasBusy;
	}
}
