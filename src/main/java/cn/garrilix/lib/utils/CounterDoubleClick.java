/*
 * Guards against repeated clicks with one shared flag: the first call sets it and returns false.
 * Calls within the next 500 ms return true, until a posted Runnable clears the flag.
 */
package cn.garrilix.lib.utils;

import android.os.Handler;

public class CounterDoubleClick {
    private static CounterDoubleClick mInstance = null;

    private boolean mIsClicked = false;

    private Handler mHandler = new Handler();

    /**
     * Lazily creates the single instance, and synchronized keeps two threads from each creating
     * one.
     */
    public static synchronized boolean handle() {
        if (mInstance == null) {
            mInstance = new CounterDoubleClick();
        }
        return mInstance.isClicked();
    }

    // Returns whether a click was already registered within the last 500 ms
    public boolean isClicked() {
        boolean wasClicked = mIsClicked;
        if (!wasClicked) {
            mIsClicked = true;

            // new Handler() binds to the Looper of the thread that built the instance, which must
            // therefore have one.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mIsClicked = false;
                }

            }, 500);
        }
        return wasClicked;
    }
}
