package cn.garrilix.motu.collage;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.editor.CollageRenderer;

/**
 * Touches on the collage's content: a tap selects a picture for editing (or leaves edit mode), a
 * drag from one picture onto another swaps them, and a drag from the selected picture's corner
 * handle rotates and scales it. While a picture is edited (gestures disabled) a drag moves it
 * inside its slot.
 */
public class GestureHandler implements View.OnTouchListener {
    public CollageRenderer renderer;
    public boolean gesturesEnabled = true;
    public int downIndex = -1;
    public boolean rotating;
    public boolean dragging;
    public float downX, downY, lastX, lastY;

    public GestureHandler(CollageRenderer renderer) {
        this.renderer = renderer;
    }

    public void setGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                rotating = renderer.hitTestOverlay(x, y) == CollageRenderer.OVERLAY_INDEX;
                downIndex = renderer.findPictureAt(x, y);
                if (rotating) {
                    renderer.beginRotate(0, (int) x, (int) y);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (rotating) {
                    renderer.updateRotateScale(0, (int) x, (int) y);
                } else if (!gesturesEnabled) {
                    renderer.moveImage(renderer.editIndex, (int) (x - lastX), (int) (y - lastY));
                    dragging = dragging || Math.hypot(x - downX, y - downY)
                            > ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                } else if (dragging || Math.hypot(x - downX, y - downY)
                        > ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    renderer.showDragPreview(downIndex, renderer.findPictureAt(x, y), (int) (x - lastX), (int) (y - lastY));
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging && gesturesEnabled) {
                    renderer.finishDrag(downIndex, renderer.findPictureAt(x, y));
                } else if (!rotating && !dragging) {
                    renderer.selectForEdit(renderer.findPictureAt(x, y), (int) x, (int) y);
                }
                dragging = false;
                rotating = false;
                return true;
            default:
                return false;
        }
    }
}
