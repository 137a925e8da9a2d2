/*
 * Wraps a platform scroller behind one small API, so callers can fling and read the position
 * without checking the SDK level. create picks LegacyScroller before API 9 and NativeScroller from
 * API 9 on. Each subclass forwards every call to its own Scroller or OverScroller.
 */
package app.editor;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;
import android.widget.Scroller;

/**
 * Scroller
 */

public abstract class ScrollerCompat {

    public static ScrollerCompat create(Context context) {
        // NativeScroller targets API 9, so it is only built on SDK 9 or later. Older devices use
        // Scroller.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return new LegacyScroller(context);
        } else {
            return new NativeScroller(context);
        }
    }

    public abstract void forceFinished(boolean finish);

    public abstract int getCurrX();

    public abstract int getCurrY();

    public abstract boolean isFinished();

    /**
     * Starts a fling, not a fixed-distance scroll. dx and dy fill fling's velocity slots, originX
     * to endX and originY to endY are its horizontal and vertical bounds, and width and height are
     * overscroll distances where supported.
     */
    public abstract void startScroll(int startX, int startY, int dx, int dy, int originX, int endX, int originY, int endY, int width, int height);

    public static class LegacyScroller extends ScrollerCompat {
        public Scroller scroller;

        public LegacyScroller(Context context) {
            scroller = new Scroller(context);
        }

        @Override
        public boolean isFinished() {
            return scroller.isFinished();
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int originX, int endX, int originY, int endY, int width, int height) {
            // Scroller's fling takes no width or height, so they are dropped here.
            this.scroller.fling(startX, startY, dx, dy, originX, endX, originY, endY);
        }

        @Override
        public void forceFinished(boolean finish) {
            scroller.forceFinished(finish);
        }

        @Override
        public int getCurrX() {
            return scroller.getCurrX();
        }

        @Override
        public int getCurrY() {
            return scroller.getCurrY();
        }
    }

    /**
     * The annotation lets lint accept the API 9 OverScroller calls; nothing checks the level here,
     * so the class relies on create for that.
     */
    @TargetApi(9)
    public static class NativeScroller extends ScrollerCompat {
        public OverScroller scroller;

        public NativeScroller(Context context) {
            scroller = new OverScroller(context);
        }

        @Override
        public boolean isFinished() {
            return scroller.isFinished();
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int originX, int endX, int originY, int endY, int width, int height) {
            // All ten arguments pass through, so width and height become OverScroller's overfling
            // range, letting the fling run that far past the bounds.
            scroller.fling(startX, startY, dx, dy, originX, endX, originY, endY, width, height);
        }

        @Override
        public void forceFinished(boolean finish) {
            scroller.forceFinished(finish);
        }

        @Override
        public int getCurrX() {
            return scroller.getCurrX();
        }

        @Override
        public int getCurrY() {
            return scroller.getCurrY();
        }
    }
}
