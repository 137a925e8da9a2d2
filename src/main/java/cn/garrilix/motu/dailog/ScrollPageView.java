/*
 * Lays children side by side and pages between them by scrolling the view itself. During a drag
 * the view scrolls by the finger's movement, and canScroll stops it at the first and last page. On
 * release, a horizontal velocity beyond 500 moves one page; otherwise snapToNearestScreen rounds
 * to the closest page. scrollToScreen clamps the target, starts a Scroller animation that
 * computeScroll advances each frame, updates currentScreen and notifies the listener. onMeasure
 * scrolls back to currentScreen, so the current page stays aligned after each measure.
 */
package cn.garrilix.motu.dailog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class ScrollPageView extends ViewGroup {
	public Scroller scroller;
	public int currentScreen;
	public VelocityTracker velocityTracker;
	public float lastTouchX;
	public int initialScreen = 0;
	public OnPageChangeListener pageChangeListener;
	
	public int downX = 0;
	public int downY = 0;

	public long downTime = 0;
	public boolean dragging = false;

	public ScrollPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ScrollPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Refuses leftward offsets at scroll 0 and rightward ones at the last page's offset,
	 * (childCount-1)*width; a zero offset is always allowed.
	 */
	public final boolean canScroll(int xOffset) {
		if (this.getScrollX() <= 0 && xOffset < 0) {
			return false;
		} else if (this.getScrollX() >= (getChildCount() - 1) * this.getWidth()
				&& xOffset > 0) {
			return false;
		} else {
			return true;
		}
	}

	public final void init(Context context) {
		currentScreen = initialScreen;
		scroller = new Scroller(context);
	}

	public void snapToNearestScreen() {
		int width = getWidth();
		// Adding half a width before integer division rounds to the nearest page: at width 1000,
		// scrollX 1499 gives 1999/1000 = 1 and scrollX 1500 gives 2.
		int snapToScreen = (getScrollX() + (width / 2)) / width;
		scrollToScreen(snapToScreen, true);
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns false once the animation ends, which stops the
		// postInvalidate loop.
		if (this.scroller.computeScrollOffset()) {
			this.scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
			this.postInvalidate();
		}
	}


	public void scrollToScreen(int index, boolean immediate) {
		// Clamps to the range 0 to childCount-1; with no children, max(0, -1) yields 0.
		index = Math.max(0, Math.min(index, getChildCount() - 1));
		// When the view is already at the target offset nothing happens: currentScreen is not
		// updated and the listener is not called.
		if (this.getScrollX() != this.getWidth() * index) {
			int delta = this.getWidth() * index - this.getScrollX();
			// The duration in milliseconds equals the pixel distance, so a 720 px move lasts 720
			// ms.
			scroller.startScroll(this.getScrollX(), 0, delta, 0, Math.abs(delta));
			this.currentScreen = index;
			this.invalidate();
			if (null != pageChangeListener)
				pageChangeListener.onPageChanged(currentScreen);
		}
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed) {
			int childLeft = 0;

			final int childCount = getChildCount();
			for (int i = 0; i < childCount; i++) {
				final View child = getChildAt(i);
				if (child.getVisibility() != View.GONE) {
					final int childWidth = child.getMeasuredWidth();
					// Places children left to right by measured width, skipping GONE ones; this
					// only runs when the frame changed.
					child.layout(childLeft, 0, childLeft + childWidth,
							child.getMeasuredHeight());
					childLeft += childWidth;
				}
			}
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Re-applies the page offset, e.g. currentScreen 2 at width 720 scrolls to 1440.
		scrollTo(currentScreen * width, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// One tracker is obtained per gesture and recycled on ACTION_UP.
			if (null == this.velocityTracker) {
				this.velocityTracker = VelocityTracker.obtain();
				this.velocityTracker.addMovement(event);
			}
			/*
			 * If being flinged and user touches, stop the fling. isFinished
			 * will be false if being flinged.
			 */
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			
			this.lastTouchX = x;
			this.downTime = System.currentTimeMillis();
			downX = (int) event.getX();
			downY = (int) event.getY();

			break;
		case MotionEvent.ACTION_MOVE:
			// A positive delta means the finger moved left, which scrolls toward the next page.
			int deltaX = (int) (this.lastTouchX - x);
			if (canScroll(deltaX)) {
				if (null != velocityTracker) {
					this.velocityTracker.addMovement(event);
				}
				// While dragging is false, lastTouchX is refreshed on every move, so scrollBy
				// applies only the change since the previous event.
				if (!dragging) {
					this.lastTouchX = x;
				}
				this.scrollBy(deltaX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			int velocityX = 0;
			if (null != this.velocityTracker) {
			    this.velocityTracker.addMovement(event);
				final VelocityTracker velocityTracker = this.velocityTracker;
				final int vThreshold = 500;
				// Units of 500 ms make getXVelocity pixels per half second, the scale of the 500
				// threshold below.
				velocityTracker.computeCurrentVelocity(vThreshold);
				velocityX = (int) velocityTracker.getXVelocity();
			}

			// A positive velocity is a rightward swipe, which goes back one page.
			if (velocityX > 500 && currentScreen > 0) {
				// Fling hard enough to move left
				scrollToScreen(currentScreen - 1, false);
			} else if (velocityX < -500 && currentScreen < getChildCount() - 1) {
				// Fling hard enough to move right
				scrollToScreen(currentScreen + 1, false);
			} else {
				snapToNearestScreen();
				// A short tap without movement is not consumed
				if (System.currentTimeMillis() - downTime < 300) {
					float mx = event.getX();
					float my = event.getY();
					if (Math.abs(downX - mx) < 50 && Math.abs(downY - my) < 50) {
						return false;
					}
				}
			}

			if (null != this.velocityTracker) {
				this.velocityTracker.recycle();
				this.velocityTracker = null;
			}

			this.dragging = false;
			break;
		}
		return true;
	}

	public interface OnPageChangeListener {
		void onPageChanged(int nowCurrent);
	}
	
	/**
	 * Sets the page index without scrolling or bounds checks; the next onMeasure scrolls to it.
	 */
	public void setCurrentScren(int screen) {
		this.currentScreen = screen;
	}
}
