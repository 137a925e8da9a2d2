/*
 * Hosts a notification content view and turns vertical drags and horizontal swipes on it into
 * listener callbacks. Touch events go first to the inner SwipeDetector, then to a
 * SwipeTouchHandler, then to the default FrameLayout handling, and the first one to return true
 * consumes the event. Both handlers are built in onAttachedToWindow, so touch and configuration
 * callbacks rely on the view having been attached first. The content view comes from setViewHolder
 * and the listener from setIHeadUpActionListener.
 */
package cn.garrilix.motu.floatnotify;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import app.editor.SwipeTouchHandler;

public class NotifyFramlayout extends FrameLayout implements SwipeTouchHandler.SwipeCallback {
	public SwipeTouchHandler touchHelper;
	public SwipeDetector swipeDetector;
	public View contentView;
	public HeadUpActionListener headUpListener;

	public interface HeadUpActionListener {
		void onTouchDown();

		void onSwipeUp();

		void onSwipeRelease();
	}

	/**
	 * Tracks a single gesture from ACTION_DOWN and claims it once it becomes a vertical drag.
	 */
	public class SwipeDetector {
		public float startX;
		public float startY;
		public final float touchSlop;

		public boolean dragging;

		public SwipeDetector(float touchSlop) {
			this.touchSlop = touchSlop;
		}

		public boolean handleTouch(MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startX = event.getX();
				startY = event.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE: {
				// For example, dx 10 and dy -50 count as vertical because 40 < 50, while dx 15
				// does not because 60 > 50.
				float dy = event.getY() - startY, dx = Math.abs(event.getX() - startX), dyabs = Math.abs(dy);
				// Only a mostly vertical move beyond the touch slop starts a drag
				if (!dragging && dx * 4 < dyabs) {
					// With a touch slop of 24 px, a 50 px move starts a drag; dy < 0 means the
					// finger moved up, so only upward drags call onSwipeUp.
					if (dyabs > touchSlop) {
						if (dy < 0) {
							if (headUpListener != null)
								headUpListener.onSwipeUp();
						}
						dragging = true;
					}
				}
				return dragging;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// On release after a drag the listener is told and the event consumed; dragging
				// stays true until the next ACTION_DOWN resets it.
				if (dragging) {
					if (headUpListener != null)
						headUpListener.onSwipeRelease();
					return dragging;
				}
				dragging = false;
				break;
			}
			return dragging;
		}
	}

	public NotifyFramlayout(Context context) {
		super(context);
	}

	public NotifyFramlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NotifyFramlayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onSwipeBegin(View v) {
	}

	@Override
	public void onSwipeOut(View v) {
		if (headUpListener != null) {
			headUpListener.onSwipeUp();
		}
	}

	@Override
	public void onSwipeCancelled(View v) {
		// Restores full opacity on the content view when the handler gives up the swipe.
		contentView.setAlpha(1.0f);
		if (headUpListener != null) {
			headUpListener.onSwipeRelease();
		}
	}

	@Override
	public boolean canSwipe(View v) {
		return true;
	}

	@Override
	public View findTargetView(MotionEvent event) {
		return contentView;
	}

	@Override
	public boolean onSwipeMove(View anchor, boolean end, float curX) {
		// Maps the handler's curX onto the background's 0 to 255 alpha, so 0.5 gives 127.
		contentView.getBackground().setAlpha((int) (curX * 255));
		return false;
	}

	@Override
	public void onSwipeEnd(View v) {
	}

	@Override
	public View getSwipeTarget(View parent) {
		return contentView;
	}

	@Override
	public void
	onAttachedToWindow() {
		super.onAttachedToWindow();
		Context context = getContext();
		touchHelper = new SwipeTouchHandler(0, this, context);

		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		float touchSlop = configuration.getScaledTouchSlop();
		swipeDetector = new SwipeDetector(touchSlop);
		touchHelper.setMaxScale(1.0f);
		// contentView is passed here, so setViewHolder should already have run by the time the
		// view is attached.
		touchHelper.animateBack(contentView, 1.0f);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		float density = getResources().getDisplayMetrics().density;
		touchHelper.setDensity(density);
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		// The handler gets the paging touch slop, while the detector keeps the regular touch slop
		// read on attach.
		float touchSlop = configuration.getScaledPagingTouchSlop();
		touchHelper.setTouchSlop(touchSlop);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// onTouchDown fires for every new gesture, before either handler sees it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (headUpListener != null) {
				headUpListener.onTouchDown();
			}
		}

		// Short-circuit order matters: once the detector claims a drag, the swipe handler never
		// sees that event.
		return swipeDetector.handleTouch(ev) || touchHelper.onInterceptTouch(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return swipeDetector.handleTouch(event) || touchHelper.onTouchEvent(event) || super.onTouchEvent(event);
	}

	public void setIHeadUpActionListener(HeadUpActionListener listener) {
		this.headUpListener = listener;
	}

	public void setViewHolder(View container) {
		contentView = container;
	}
}
