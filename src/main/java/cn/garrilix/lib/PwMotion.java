package cn.garrilix.lib;

import android.view.MotionEvent;

/**
 * Reads the touch points of the current MotionEvent for the editor's tools.
 */
public class PwMotion {

    private MotionEvent mEvent;

    public void setEvent(MotionEvent event) {
        mEvent = event;
    }

    /**
     * The masked action (ACTION_POINTER_DOWN and ACTION_POINTER_UP without the pointer index).
     */
    public int getAction() {
        return mEvent.getActionMasked();
    }

    public int getPointerCount() {
        return mEvent.getPointerCount();
    }

    public float getX() {
        return mEvent.getX();
    }

    public float getY() {
        return mEvent.getY();
    }

    public float getX(int index) {
        return mEvent.getX(index);
    }

    public float getY(int index) {
        return mEvent.getY(index);
    }

    /**
     * On ACTION_POINTER_UP, the x of a pointer that stays down.
     */
    public float getXStillDown() {
        return mEvent.getX(stillDownIndex());
    }

    /**
     * On ACTION_POINTER_UP, the y of a pointer that stays down.
     */
    public float getYStillDown() {
        return mEvent.getY(stillDownIndex());
    }

    private int stillDownIndex() {
        return mEvent.getActionIndex() == 0 && mEvent.getPointerCount() > 1 ? 1 : 0;
    }
}
