package cn.garrilix.motu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touches a window as a finger does: at a view's place on screen, through the window's decor
 * view, so that the touch goes to whatever view lies on top at that place.
 */
public final class Finger {

    private Finger() {
    }

    /**
     * Taps the centre of view's place on screen; fails if the view is hidden, has no area or
     * lies off its window.
     */
    public static void tap(View view) {
        float[] centre = centre(view);
        tapAt(view.getRootView(), centre[0], centre[1]);
    }

    /**
     * The centre of view's place in its window, after the window has laid out.
     */
    public static float[] centre(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        String name = view.getId() != View.NO_ID && view.getId() >>> 24 != 0 ? view.getResources().getResourceEntryName(view.getId()) : view.toString();
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " has no area: " + view.getWidth() + "x" + view.getHeight(), view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        assertTrue(name + " lies off its window at " + x + "," + y, x >= 0 && y >= 0 && x < root.getWidth() && y < root.getHeight());
        return new float[] {x, y};
    }

    /**
     * Taps at (x, y) of root's window.
     */
    public static void tapAt(View root, float x, float y) {
        drag(root, x, y, x, y, 0);
    }

    /**
     * Presses at (x0, y0) of root's window, moves in steps 10 ms apart to (x1, y1) and lifts there.
     */
    public static void drag(View root, float x0, float y0, float x1, float y1, int steps) {
        long down = SystemClock.uptimeMillis();
        send(root, down, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            send(root, down, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
        }
        send(root, down, MotionEvent.ACTION_UP, x1, y1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses at the centre of view's place, runs whileHeld, and lifts the finger there.
     */
    public static void hold(View view, Runnable whileHeld) {
        float[] at = centre(view);
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        send(root, down, MotionEvent.ACTION_DOWN, at[0], at[1]);
        shadowOf(Looper.getMainLooper()).idle();
        whileHeld.run();
        send(root, down, MotionEvent.ACTION_UP, at[0], at[1]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void send(View root, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }
}
