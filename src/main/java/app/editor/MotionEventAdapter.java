/*
 * Adapts an Android MotionEvent to the TouchEvent interface. Pointer count and coordinates pass
 * straight through, and some multi-touch actions are folded into plain down and up codes.
 */
package app.editor;

import android.view.MotionEvent;

public class MotionEventAdapter extends TouchEvent {

    @Override
    public int getAction() {
        // ACTION_POINTER_UP is 6, and adding 256 puts pointer index 1 in bits 8 and up, so a first
        // or second finger lifting returns 1 (ACTION_UP); a third finger, 518, falls through
        // unchanged.
        if (event.getAction() == MotionEvent.ACTION_POINTER_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP + 256) {
            return 1;
        }
        if (event.getAction() == MotionEvent.ACTION_POINTER_DOWN || event.getAction() == MotionEvent.ACTION_POINTER_DOWN + 256) {
            return 0;
        }
        return event.getAction();
    }

    @Override
    public int getPointerCount() {
        return event.getPointerCount();
    }

    @Override
    public double getX(int i) {
        return event.getX(i);
    }

    @Override
    public double getY(int i) {
        return event.getY(i);
    }
}
