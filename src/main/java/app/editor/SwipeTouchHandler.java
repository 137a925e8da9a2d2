/*
 * Lets the user drag a child view along one axis, X when orientation is 0 and Y otherwise, then
 * either sends it off or brings it back, fading it as it moves. onInterceptTouch picks the target
 * on down, arms an optional long-press timer and starts dragging once movement passes the touch
 * slop. onTouchEvent then moves the view and, on release, chooses between animateSwipe and
 * animateBack from distance and velocity. Both methods share the dragging and long-press flags,
 * the target and moving views, touchStartX and one VelocityTracker.
 */
package app.editor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * 处理基于触摸的滑动逻辑（水平或垂直方向）。
 */
public class SwipeTouchHandler {
    /**
     * 以视图自身的边界为区域，逐级刷新其父视图中对应的部分。
     */
    public static void invalidateViewBounds(View v) {
        // left/top/right/bottom are in the parent's coordinates, which is where invalidateParents
        // starts.
        invalidateParents(v, new RectF(v.getLeft(), v.getTop(), v.getRight(),
                v.getBottom()));
    }

    /**
     * 将区域逐级映射到各父视图的坐标中并刷新该区域。
     */
    public static void invalidateParents(View view, RectF bounds) {
        // Each ancestor's transform matrix is applied to the same rectangle in turn, and
        // floor/ceil round outward so fractional edges are redrawn. The walk stops at the first
        // parent that is not a View.
        while (view.getParent() != null && (view.getParent() instanceof View)) {
            view = (View) view.getParent();
            view.getMatrix().mapRect(bounds);
            view.invalidate((int) Math.floor(bounds.left),
                    (int) Math.floor(bounds.top), (int) Math.ceil(bounds.right),
                    (int) Math.ceil(bounds.bottom));
        }
    }

    /**
     * These static accessors let the anonymous long-press Runnable read and set the handler's
     * state. setLongPressFired returns the value it stores.
     */
    public static View getTargetView(SwipeTouchHandler handler) {
        return handler.targetView;
    }

    public static void updateAlphaOf(SwipeTouchHandler handler,
                                     View view, boolean swipeable) {
        handler.updateAlpha(view, swipeable);
    }

    public static boolean setLongPressFired(SwipeTouchHandler handler, boolean fired) {
        handler.longPressFired = fired;
        return fired;
    }

    public static int[] getLocation(SwipeTouchHandler handler) {
        return handler.location;
    }

    public static boolean isLongPressFired(SwipeTouchHandler handler) {
        return handler.longPressFired;
    }

    public static LongPressListener getLongPressListener(SwipeTouchHandler handler) {
        return handler.longPressListener;
    }

    public static SwipeCallback getCallback(SwipeTouchHandler handler) {
        return handler.callback;
    }

    /**
     * With 0, the fade starts at zero translation in either direction; see computeAlpha.
     */
    public static float edgeRatio = 0.0f;

    public static LinearInterpolator linearInterpolator = new LinearInterpolator();

    /**
     * Measured in dp per second and multiplied by density at release to give the fling threshold
     * in pixels per second.
     */
    public float flingVelocityThreshold = 100;
    public boolean dragging;
    public boolean canSwipe;
    public SwipeCallback callback;
    public Handler handler;
    public int orientation;
    public float touchStartX;
    public VelocityTracker velocityTracker;
    public float density;
    public float touchSlop;
    /**
     * settleDuration is used when there is no fling velocity, and maxDuration caps velocity-based
     * durations; both are in milliseconds.
     */
    public int settleDuration = 200;
    public int maxDuration = 400;
    /**
     * Velocity cap in dp per second, scaled by density when velocities are computed.
     */
    public int maxFlingVelocity = 2000;
    /**
     * Lower and upper bounds for the alpha that computeAlpha returns.
     */
    public float minScale = 0;
    public float maxScale = 1;
    public final Interpolator bounceInterpolator;
    public View targetView;
    public View movingView;
    public long longPressTimeout;
    public Runnable longPressRunnable;
    public boolean longPressFired;
    public LongPressListener longPressListener;
    public final int[] location = new int[2];
    /**
     * Raw screen position of the current gesture's down event, read by the long-press runnable.
     */
    private float downRawX;
    private float downRawY;

    public SwipeTouchHandler(int direction, SwipeCallback swipeCallback,
                             Context context) {

        callback = swipeCallback;
        // new Handler() binds to the constructing thread's Looper. The handler must therefore be
        // created on a Looper thread, and long-press callbacks run there.
        handler = new Handler();
        orientation = direction;
        velocityTracker = VelocityTracker.obtain();
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
        // A long press here needs 1.5 times the system timeout, for example 750 ms when the system
        // value is 500 ms.
        longPressTimeout = (long) (ViewConfiguration.getLongPressTimeout() * 1.5f);

        bounceInterpolator = new BounceInterpolator();
    }

    // ================= Touch handling =================

    /**
     * 拦截触摸事件，决定是否开始滑动。
     */
    public boolean onInterceptTouch(MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Every down resets the flags and clears the tracker, even when no target is
                // found, so flags and samples from an earlier gesture are dropped.
                dragging = false;
                longPressFired = false;
                targetView = callback.findTargetView(event);
                velocityTracker.clear();
                if (targetView != null) {
                    // canSwipe is captured here and used only for alpha updates while dragging;
                    // the release decision asks the callback again.
                    canSwipe = callback.canSwipe(targetView);
                    movingView = callback.getSwipeTarget(targetView);
                    velocityTracker.addMovement(event);
                    touchStartX = getPointerPosition(event);
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();

                    // The Runnable is built only when none exists. cancelLongPress clears it, so
                    // after a cancel the next down creates a new one.
                    if (longPressListener != null) {
                        if (longPressRunnable == null) {
                            longPressRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (SwipeTouchHandler.getTargetView(SwipeTouchHandler.this) != null
                                            && !SwipeTouchHandler.isLongPressFired(SwipeTouchHandler.this)) {
                                        SwipeTouchHandler.setLongPressFired(SwipeTouchHandler.this, true);
                                        SwipeTouchHandler.getTargetView(SwipeTouchHandler.this).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_LONG_CLICKED);
                                        SwipeTouchHandler.getTargetView(SwipeTouchHandler.this).getLocationOnScreen(SwipeTouchHandler.getLocation(SwipeTouchHandler.this));
                                        // Converts the raw down position into coordinates relative
                                        // to the target. A down at (500, 800) with the target at
                                        // (100, 600) on screen gives (400, 200).
                                        final int touchX = (int) downRawX - SwipeTouchHandler.getLocation(SwipeTouchHandler.this)[0];
                                        final int touchY = (int) downRawY - SwipeTouchHandler.getLocation(SwipeTouchHandler.this)[1];
                                        SwipeTouchHandler.getLongPressListener(SwipeTouchHandler.this).onLongPress(SwipeTouchHandler.getTargetView(SwipeTouchHandler.this),
                                                touchX, touchY);
                                    }
                                }
                            };
                        }
                        handler.postDelayed(longPressRunnable, longPressTimeout);
                    }

                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (targetView != null && !longPressFired) {
                    velocityTracker.addMovement(event);
                    float dx = getPointerPosition(event) - touchStartX;
                    // Only movement strictly beyond the paging touch slop starts a drag, which
                    // also cancels the pending long press.
                    if (Math.abs(dx) > touchSlop) {
                        callback.onSwipeBegin(targetView);
                        dragging = true;
                        // Rebasing to pointer minus current translation makes later dx equal the
                        // wanted translation, so the view does not jump by the slop distance.
                        // Crossing at 130 with translation 0 gives touchStartX 130.
                        touchStartX = getPointerPosition(event)
                                - getViewTranslation(movingView);
                        cancelLongPress();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Read before the reset below, so a finished drag or long press still consumes
                // this up or cancel event.
                boolean handled = dragging || longPressFired;
                dragging = false;
                targetView = null;
                movingView = null;
                longPressFired = false;
                cancelLongPress();
                if (handled) {
                    return true;
                }
                break;
            }
        }
        return dragging || longPressFired;
    }

    /**
     * 处理触摸移动和抬起事件，控制拖动和回弹/飞出动画。
     */
    public boolean onTouchEvent(MotionEvent event) {
        // Once the long press has fired, the rest of the gesture is consumed without moving the
        // view.
        if (longPressFired) {
            return true;
        }
        // When not dragging, drop any pending long press and leave the event unhandled.
        if (!dragging) {
            cancelLongPress();
            return false;
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (targetView != null) {
                    float maxVel = maxFlingVelocity * density;
                    // Units of 1000 give pixels per second; at density 2 the cap is 4000 px/s and
                    // the fling threshold is 200 px/s.
                    velocityTracker.computeCurrentVelocity(1000, maxVel);

                    float threshold = flingVelocityThreshold * density;
                    float velocity = getVelocity(velocityTracker);
                    float otherVelocity = getCrossVelocity(velocityTracker);

                    // Distance rule: more than 40% of the measured size, so a 400 px view must be
                    // dragged past 160 px.
                    boolean pastPercent = Math.abs(getViewTranslation(movingView)) > getViewSize(movingView) * 0.4;
                    // Fling rule: faster than the threshold, faster than the cross-axis velocity,
                    // and in the same direction as the translation. (velocity > 0) == (translation
                    // > 0) compares the two signs, so a positive fling at zero translation does
                    // not count.
                    boolean velocityExceed = Math.abs(velocity) > threshold
                            && Math.abs(velocity) > Math.abs(otherVelocity)
                            && velocity > 0 == getViewTranslation(movingView) > 0;

                    // canSwipe is asked again at release, so the callback can refuse a swipe that
                    // began while it was allowed.
                    boolean shouldSwipeOut = callback.canSwipe(targetView) && (velocityExceed || pastPercent);

                    if (shouldSwipeOut) {
                        // A distance-only swipe passes 0, so animateSwipe takes its direction from
                        // the translation and uses settleDuration.
                        swipeOut(targetView, velocityExceed ? velocity : 0);
                    } else {
                        callback.onSwipeCancelled(targetView);
                        animateBack(targetView, velocity);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_OUTSIDE: {
                if (targetView != null) {
                    float dx = getPointerPosition(event) - touchStartX;

                    if (!callback.canSwipe(targetView)) {
                        // 不可滑动时只允许有阻尼的小幅拖动
                        float size = getViewSize(movingView);
                        float maxDrag = size * 0.15f;
                        if (Math.abs(dx) >= size) {
                            dx = dx > 0 ? maxDrag : -maxDrag;
                        } else {
                            dx = (float) Math.sin(dx / size * Math.PI / 2) * maxDrag;
                        }
                    }
                    setViewTranslation(movingView, dx);
                    // Uses the canSwipe value captured at down.
                    updateAlpha(movingView, canSwipe);
                }
                break;
            }
        }
        return true;
    }

    /**
     * 取消长按检测回调。
     */
    public void cancelLongPress() {
        if (longPressRunnable != null) {
            handler.removeCallbacks(longPressRunnable);
            longPressRunnable = null;
        }
    }

    // ================= Animation helpers =================

    /**
     * 回退动画：恢复视图到初始位置。
     */
    public void animateBack(final View view, float velocity) {
        // The moving view is looked up again from the callback and returned to translation 0 over
        // a fixed 150 ms. Alpha is refreshed every frame and once more before onSwipeEnd.
        final View movingView = callback.getSwipeTarget(view);
        final boolean canSwipe = callback.canSwipe(movingView);
        ObjectAnimator animator = createTranslationAnimator(movingView, 0);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateAlpha(movingView, canSwipe);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                updateAlpha(movingView, canSwipe);
                callback.onSwipeEnd(movingView);
            }
        });
        animator.start();
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }
    public void setTouchSlop(float touchSlop) {
        this.touchSlop = touchSlop;
    }
    public void setDensity(float density) {
        this.density = density;
    }

    /**
     * 获取当前速度跟踪器中用于滑动决策的速度分量（在移动轴方向）。
     */
    public final float getVelocity(VelocityTracker tracker) {
        return orientation == 0 ? tracker.getXVelocity()
                : tracker.getYVelocity();
    }

    public final ObjectAnimator createTranslationAnimator(View v, float target) {
        return ObjectAnimator.ofFloat(v,orientation == 0 ? "translationX" : "translationY", target);
    }

    /**
     * 获取垂直于滑动轴方向上的速度。
     */
    public final float getCrossVelocity(VelocityTracker tracker) {
        return orientation == 0 ? tracker.getYVelocity()
                : tracker.getXVelocity();
    }

    /**
     * 根据滑动方向获取触摸点在对应轴上的坐标。
     */
    public final float getPointerPosition(MotionEvent event) {
        return orientation == 0 ? event.getX() : event.getY();
    }

    /**
     * 获取视图在滑动轴方向上的尺寸（宽度或高度）。
     */
    public final float getViewSize(View view) {
        return orientation == 0 ? view.getMeasuredWidth()
                : view.getMeasuredHeight();
    }


    public final void updateAlpha(View view, boolean swipeable) {
        float alpha = computeAlpha(view);
        // Even when the callback handles the fade, the bounds are still invalidated below. Alpha
        // is changed only for swipeable views, and the hardware layer is kept only while alpha is
        // strictly between 0 and 1.
        if (!callback.onSwipeMove(view, swipeable, alpha)) {
            if (swipeable) {
                if (alpha != 0 && alpha != 1) {
                    // Set the layer to hardware if the alpha value is transparent
                    view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    view.setLayerType(View.LAYER_TYPE_NONE, null);
                }
                view.setAlpha(computeAlpha(view));
            }
        }
        invalidateViewBounds(view);
    }

    /**
     * 计算当前视图在滑动过程中的透明度。
     */
    public final float computeAlpha(View view) {
        // With edgeRatio 0 and size 400, p is 200. Translation 100 gives 0.5, -100 takes the
        // second branch and also gives 0.5, 0 gives 1, and 300 gives -0.5, which is clamped to
        // minScale 0. The view is fully faded once it has moved half its size.
        float size = getViewSize(view);
        float p = size * 0.5f;
        float translation = getViewTranslation(view);
        float alpha = 1;
        if (translation >= size * edgeRatio) {
            alpha = 1 - (translation - size * edgeRatio) / p;
        } else if (translation < size * (1 - edgeRatio)) {
            alpha = 1 + (translation + size * edgeRatio) / p;
        }
        return Math.min(Math.max(minScale, alpha), maxScale);
    }

    /**
     * 获取视图当前在滑动轴方向上的平移量。
     */
    public final float getViewTranslation(View view) {
        return orientation == 0 ? view.getTranslationX() : view.getTranslationY();
    }

    /**
     * 设置视图在滑动轴方向上的平移量。
     */
    public final void setViewTranslation(View view, float value) {
        if (orientation == 0) {
            view.setTranslationX(value);
        } else {
            view.setTranslationY(value);
        }
    }

    public interface LongPressListener {
        boolean onLongPress(View v, int x, int y);
    }

    /**
     * 飞出动画：将视图平滑滑出屏幕，速度越大动画越快。
     */
    public void swipeOut(final View targetView, float velocity) {
        // Uses the linear interpolator with no delay or end action, and lets animateSwipe derive
        // the duration.
        animateSwipe(targetView, velocity, null, 0, false, 0);
    }

    public void animateSwipe(final View targetView, float velocity, Runnable endAction, long startDelay, boolean bounce, long duration) {
        View movingView = callback.getSwipeTarget(targetView);
        boolean canSwipe = callback.canSwipe(targetView);
        float size;
        // Direction: a negative velocity goes toward negative. With no velocity, the sign of the
        // translation decides; a view still at 0 goes negative only when orientation is 1,
        // otherwise positive.
        if (velocity < 0 || (velocity == 0 && getViewTranslation(movingView) < 0)
                || (velocity == 0 && getViewTranslation(movingView) == 0 && orientation == 1)) {
            size = -getViewSize(movingView);
        } else {
            size = getViewSize(movingView);
        }
        if (duration == 0) {
            // A nonzero duration argument is used as is. Otherwise the duration is the time to
            // cover the remaining distance at the release speed, capped at maxDuration. For
            // example, size 400, translation 100 and 1000 px/s give 300 ms, while 500 px/s gives
            // 600, capped to 400. No velocity gives settleDuration.
            duration = velocity != 0 ? Math.min(maxDuration, (int) (1000 * Math.abs(size - getViewTranslation(movingView)) / Math
                    .abs(velocity))) : settleDuration;
        }
        // A hardware layer is used for the animation and removed in onAnimationEnd after the
        // callbacks.
        movingView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        ObjectAnimator objectAnimator = createTranslationAnimator(movingView, size);
        if (bounce) {
            objectAnimator.setInterpolator(bounceInterpolator);
        } else {
            objectAnimator.setInterpolator(linearInterpolator);
        }
        objectAnimator.setDuration(duration);
        if (startDelay > 0) {
            objectAnimator.setStartDelay(startDelay);
        }
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                // onSwipeOut gets the original target, while alpha and layer changes apply to the
                // moving view.
                callback.onSwipeOut(targetView);
                if (endAction != null) {
                    endAction.run();
                }
                movingView.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateAlpha(movingView, canSwipe);
            }
        });
        objectAnimator.start();
    }

    /**
     * 滑动状态回调接口。
     */
    public interface SwipeCallback {
        /**
         * 滑动结束（回退完成）时的回调。
         */
        void onSwipeEnd(View view);

        /**
         * 判断给定子视图是否可以进行滑动。
         */
        boolean canSwipe(View view);

        /**
         * 滑动完成（飞出完成）时的回调。
         */
        void onSwipeOut(View view);

        /**
         * 滑动被取消（回退）时的回调。
         */
        void onSwipeCancelled(View view);

        /**
         * 根据触摸事件查找需要滑动的目标子视图。
         */
        View findTargetView(MotionEvent event);

        /**
         * 滑动过程中的回调，返回 true 则跳过默认透明度处理。
         */
        boolean onSwipeMove(View view, boolean swipeable, float alpha);

        /**
         * 获取实际参与动画的视图。
         */
        View getSwipeTarget(View target);

        /**
         * 滑动开始时的回调。
         */
        void onSwipeBegin(View view);
    }
}
