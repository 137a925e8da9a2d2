/*
 * Turns raw MotionEvents into scroll, fling and pinch-scale callbacks on a TouchListener. The
 * factory picks one of three handlers by platform level, and each newer one extends the older one.
 * The scale handler feeds every event to a ScaleGestureDetector and then to the multi-touch
 * handler. That handler resolves the active pointer's index, then lets the single-touch handler
 * track drag distance and velocity. State lives in per-instance fields, except the multi-touch
 * flag, which is static and so shared by all scale handlers; the listener field must be set before
 * events arrive, as create does.
 */
package app.editor;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Abstraction of Android touch listener - handles single touch and multi-touch events
 */
public abstract class GestureHandler {
    /**
     * Callback target. canFling is asked only once a lift-off velocity reaches the fling minimum,
     * and a false answer cancels the fling.
     */
    public interface TouchListener {
        public void onScale2(float scaleFactor, float centerX, float centerY);
        public void onScroll(float dx, float dy);
        public void onFling(float x, float y, float vx, float vy);
        public boolean canFling();
    }

    public TouchListener listener;

    /**
     * Chooses by SDK level: below ECLAIR single touch, below FROYO multi-touch, otherwise scale
     * gestures. The listener is assigned after construction, so a handler must not call it from
     * its constructor.
     */
    public static GestureHandler create(Context context, TouchListener listener){
       GestureHandler result;
        final int sdk = Build.VERSION.SDK_INT;
        if (sdk < Build.VERSION_CODES.ECLAIR) {
            result = new SingleTouchHandler(context);
        } else if (sdk < Build.VERSION_CODES.FROYO) {
            result = new MultiTouchHandler(context);
        } else {
            result = new ScaleGestureHandler(context);
        }
        result.listener = listener ;
       return result ;
    }

    public abstract boolean onTouchEvent(MotionEvent event) ;
    public abstract boolean isScaling() ;

    /**
     * Drag and fling detection for one finger. A VelocityTracker lives from ACTION_DOWN until lift
     * or cancel, and each exit path recycles it and sets it to null.
     */
    public static class SingleTouchHandler extends GestureHandler {
        public VelocityTracker velocityTracker;
        public final float minFlingVelocity;
        /**
         * touchSlop is the distance in scaled pixels a finger must travel from the down point
         * before scrolling starts. minFlingVelocity is in pixels per second, matching
         * computeCurrentVelocity(1000).
         */
        public final float touchSlop;
        public float lastX, lastY;
        public boolean dragging;

        public SingleTouchHandler(Context context) {
            final ViewConfiguration configuration = ViewConfiguration.get(context);
            minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            touchSlop = configuration.getScaledTouchSlop();
        }

        /**
         * Position hooks that the multi-touch handler overrides to read the active pointer instead
         * of the first.
         */
        public float getEventX(final MotionEvent ev) {
            return ev.getX();
        }

        public  float getEventY(final MotionEvent ev) {
            return ev.getY();
        }

        @Override
        public boolean isScaling() { return false ; }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The raw action is compared, so only events whose pointer-index bits are zero match
            // these cases; other multi-pointer actions fall through and just return true.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);

                    // Remember where we started
                    lastX = getEventX(event);
                    lastY = getEventY(event);
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    final float x = getEventX(event);
                    final float y = getEventY(event);
                    final float dx = x - lastX;
                    final float dy = y - lastY;
                    // lastX/lastY advance only while dragging, so before the slop is passed dx and
                    // dy keep measuring from the down point. Example: touchSlop 8, finger moved 6
                    // and 6, sqrt(72) ≈ 8.49 ≥ 8, so dragging begins and the first onScroll gets
                    // (6, 6).
                    if (!dragging) {
                        // Use Pythagorean Theorem to know whether touch slop has passed sufficiently
                        dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                    }

                    if (dragging) {
                        listener.onScroll(dx, dy);
                        lastX = x;
                        lastY = y;

                        // Movement reaches the tracker only while dragging, so apart from the down
                        // event, samples from before the slop was passed are left out of the
                        // velocity.
                        if (velocityTracker != null) {
                            velocityTracker.addMovement(event);
                        }
                    }
                }
                break;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        if (velocityTracker != null) {
                            // Compute velocity in pixels per second
                            lastX = getEventX(event);
                            lastY = getEventY(event);
                            velocityTracker.addMovement(event);
                            // A unit of 1000 makes getXVelocity/getYVelocity pixels per second,
                            // the same unit as minFlingVelocity.
                            velocityTracker.computeCurrentVelocity(1000);

                            final float vX = velocityTracker.getXVelocity();
                            final float vY = velocityTracker.getYVelocity();

                            // If the velocity reaches minVelocity, perform a fling unless the listener declines it
                            if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                                    // A declined fling recycles the tracker here and returns
                                    // false, so the shared recycle below is skipped.
                                    if (!listener.canFling()) {
                                        velocityTracker.recycle();
                                        velocityTracker = null;
                                        return false;
                                    }
                                    // Passes the lift-off point just recorded together with the
                                    // negated velocities.
                                    listener.onFling(lastX, lastY, -vX, -vY );
                            }
                        }
                    }

                    // Recycle Velocity Tracker
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                // Cancel drops the tracker but leaves dragging as it is; the next ACTION_DOWN
                // resets it.
                case MotionEvent.ACTION_CANCEL: {
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                }
                break;
            }
            return true;
        }
    }

    /**
     * Adds active-pointer tracking so a drag continues without a jump when fingers are added or
     * lifted.
     */
    @TargetApi(5)
    @Deprecated
    public static class MultiTouchHandler extends SingleTouchHandler {
        /**
         * activePointerId is the id followed across events; activePointerIndex is that id's index
         * in the current event and is recomputed on every call.
         */
        public int activePointerId = INVALID_POINTER_ID;
        public int activePointerIndex = 0;
        private static final int INVALID_POINTER_ID = -1;
        public MultiTouchHandler(Context context) {
            super(context);
        }

        @Override
        public float getEventX(final MotionEvent ev) {
            try {
                return ev.getX(activePointerIndex);
            } catch (Exception e) {
                return ev.getX();
            }
        }

        @Override
        public float getEventY(final MotionEvent ev) {
            try {
                return ev.getY(activePointerIndex);
            } catch (Exception e) {
                return ev.getY();
            }
        }

        @Override
        public boolean onTouchEvent( MotionEvent event) {
            // Masking strips the pointer-index bits, so ACTION_POINTER_UP matches whichever
            // pointer lifted.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    activePointerId = event.getPointerId(0);
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    activePointerId = INVALID_POINTER_ID;
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    // The bits above the action mask give the index of the pointer that lifted.
                    final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        activePointerId = event.getPointerId(newPointerIndex);
                        // Resetting lastX/lastY to the remaining pointer stops the next move from
                        // scrolling by the distance between the two fingers.
                        lastX = event.getX(newPointerIndex);
                        lastY = event.getY(newPointerIndex);
                    }
                    break;
            }

            // Resolved again after each state change; with no active id it looks up pointer id 0.
            // findPointerIndex gives -1 for a missing id, and any exception that causes is caught
            // in getEventX/getEventY.
            activePointerIndex = event.findPointerIndex(activePointerId != INVALID_POINTER_ID ? activePointerId : 0);
            // The drag and fling logic then runs on the active pointer's coordinates.
            return super.onTouchEvent(event);
        }
    }

    /**
     * Adds pinch scaling on top of the multi-touch drag handling.
     */
    @TargetApi(8)
    @Deprecated
    public static class ScaleGestureHandler extends MultiTouchHandler {
        public final ScaleGestureDetector scaleDetector;
        /**
         * Static, so one flag is shared by every instance and set or cleared by whichever handler
         * last saw a matching action. onScaleBegin returns it, so a pinch starts only while it is
         * true.
         */
        public static boolean multiTouch ;
        @Override
        public  boolean isScaling() { return  scaleDetector.isInProgress() ; }

        public static boolean isMultiTouch() {
            return multiTouch;
        }

        public final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
               // Returning true tells the detector the factor was used, so each call reports the
               // change since the previous onScale rather than since the pinch began.
               listener.onScale2(detector.getScaleFactor(),detector.getFocusX(), detector.getFocusY());
                return true;

            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return isMultiTouch() ;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {}
        };

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            final int action = event.getAction();
            // The raw action is matched with its pointer bits included: the lift and cancel codes
            // clear the flag, and the one remaining code sets it.
            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                case 0x0205:
                case 0x0106:
                    multiTouch = false ;
                    break;
                case 0x0105:
                    multiTouch = true ;
                    break;
            }
            // The detector sees every event before the drag logic, so scaling and scrolling can
            // both fire on the same event.
            scaleDetector.onTouchEvent(event);
            return super.onTouchEvent(event);
        }

        public ScaleGestureHandler(Context context) {
            super(context);
            scaleDetector = new ScaleGestureDetector(context, scaleListener);
        }
    }
}
