/*
 * Drops repeated clicks: one shared instance marks itself busy for 500 ms after an accepted call,
 * and isClickAllowed returns that busy state.
 */
package app.editor;

import android.os.Handler;

public class ClickDebouncer {
    public static ClickDebouncer instance;
    /**
     * new Handler() binds to the Looper of the thread that first calls isClickAllowed, so that
     * thread needs one.
     */
    public Handler handler = new Handler();
    public boolean busy = false;

    // returns true when a call came within 500 ms of the previous accepted one
    public boolean tryAcquire() {
        boolean alreadyBusy = busy;
        if (!busy) {
            busy = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    busy = false;
                }
            }, 500);
        }
        return alreadyBusy;
    }

    /**
     * Returns true when the click falls inside the 500 ms window and should be ignored. Returns
     * false when the click is accepted and a new window starts.
     */
    public static synchronized boolean isClickAllowed() {
        if (instance == null) {
            instance = new ClickDebouncer();
        }
        return instance.tryAcquire();
    }
}
