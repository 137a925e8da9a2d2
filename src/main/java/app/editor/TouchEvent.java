package app.editor;

import android.view.MotionEvent;

public class TouchEvent {

    /**
     * Must be set through setEvent before getX or getY is called.
     */
    public MotionEvent event;

    public float getX() {
        return event.getX();
    }

    public float getY() {
        return event.getY();
    }

    public void setEvent(MotionEvent event) {
        this.event = event;
    }

    public int getPointerCount() {
        throw null;
    }

    public int getHistorySize() {
        throw null;
    }

    public double getPressure(int index) {
        throw null;
    }

    public double getSize(int index) {
        throw null;
    }

}
