/*
 * Wraps a MotionEvent supplied through setEvent and forwards its first-pointer coordinates.
 */
package app.editor;

import android.view.MotionEvent;

public class TouchEvent {

    public MotionEvent event;

    /**
     * Needs setEvent to have been called with a non-null event first.
     */
    public float getX() {
        return event.getX();
    }

    public float getY() {
        return event.getY();
    }

    public void setEvent(MotionEvent event) {
        this.event = event;
    }

    public int getAction() {
        throw null;
    }

    public int getPointerCount() {
        throw null;
    }

    public double getX(int index) {
        throw null;
    }

    public double getY(int index) {
        throw null;
    }

}
