/*
 * Draws a touch-feedback ripple on a host view and turns a tap into a delayed click. onTouchEvent
 * routes the down event to startRipple, which sets per-frame velocities for alpha, radius and
 * horizontal drift. drawRipple must be called from the host's draw. It advances those values on
 * each frame and invalidates the host until the fade-out ends. The up event reverses the ripple
 * and, if the touch is still inside, posts ClickRunnable after 250 ms. ClickRunnable clears the
 * flags, notifies an enclosing AdapterView's item listener and calls performClick. lastTapTime and
 * screenWidth are static and shared by every instance.
 */
package app.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

public class RippleEffect
{

	/** Listener for ripple effect. */
	public interface RippleListener
	{

	}

	/**
	 * Runs on the UI thread after CLICK_DELAY. handled stays true until the next touch event
	 * resets it.
	 */
	public final class ClickRunnable implements Runnable
	{
		public final RippleEffect ripple;

		public ClickRunnable(RippleEffect ripple)
		{
			this.ripple = ripple;
		}

		@Override
		public final void run()
		{
			RippleEffect.setActive(RippleEffect.this, false);
			RippleEffect.setHandled(RippleEffect.this, true);
			RippleEffect.setClickPending(RippleEffect.this, false);
			RippleEffect.runAdapterClick(ripple);
			RippleEffect.getClickTarget(ripple).performClick();
		}
	}

	public class InvalidateRunnable implements Runnable
	{

		@Override
		public void run()
		{
			RippleEffect.getHostView(RippleEffect.this).invalidate();
		}

	}

	private static final int CANCEL_DELAY = 100;
	private static final int CLICK_DELAY = 250;
	private static final int CLICK_DURATION = 2000;
	/**
	 * Static, so a tap on any ripple view within 1000 ms suppresses a click on every other one.
	 */
	public static long lastTapTime = 0;
	public static int screenWidth = 0;
	public int width;
	public int height;
	public float cornerRadius;
	public RectF bounds;
	public int animDuration; //动画时长
	public float centerX;
	public float velocityX; //x轴在动画中移动的速度
	public float touchX;
	public float touchY;
	public float radius;
	public float radiusVelocity;
	public float maxRadius;
	public float alpha; //透明度
	public float alphaTarget; //透明度变为这个值时停止动画
	public float alphaVelocity;
	public Runnable invalidateRunnable;
	public Runnable clickRunnable;
	public final Paint paint;
	/**
	 * While true, drawRipple paints and keeps invalidating; it is cleared when the fade reaches
	 * alpha 0 or on cancel.
	 */
	public boolean active; //是否开始动画并未结束
	/**
	 * While set, a new down event cannot start a ripple.
	 */
	public boolean clickPending; //当有其它消息处理时修改为true
	public boolean handled = false;
	public int rippleColor = 0;
	public int circleColor = 0;
	public final View hostView;
	public boolean enabled = true;
	public boolean moved = false;
	public int fixedDuration = 800; //动画时长

	public int stepDuration; //步骤时长

	public int fadeDuration; //透明移动时长

	public final boolean isHandled()
	{
		return handled;
	}

	public void setCornerRadius(float radius)
	{
		this.cornerRadius = radius;
	}

	public void setRippleColor(int color)
	{
		this.rippleColor = color;
	}

	public void setCircleColor(int color)
	{
		this.circleColor = color;
	}

	public void setListener(RippleListener listener)
	{
	}

	public RippleEffect(View host)
	{
		host.setClickable(true);
		this.hostView = host;
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.clickRunnable = new ClickRunnable(this);
	}

	public final void drawRipple(Canvas canvas)
	{
		// Every value advanced below is stepped once per drawn frame, so the animation's speed
		// depends on how often the host redraws.
		if (active && enabled)
		{
			canvas.save();

			int sx = hostView.getScrollX();
			int sy = hostView.getScrollY();
			// Undoes the host's scroll offset, so the ripple stays over the visible area rather
			// than the scrolled content.
			if (sx != 0 || sy != 0)
			{
				canvas.translate(sx, sy);
			}

			paint.reset();
			paint.setAntiAlias(true);
			paint.setColor(rippleColor);

			paint.setAlpha((int) (alpha * 255));
			if (cornerRadius == 0)
			{
				canvas.drawRect(0, 0, width, height, paint);
			}
			else
			{
				canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
			}

			// Alpha climbs toward 0.1 while growing and is clamped there. Once reversed, it falls
			// to 0, and that ends the ripple.
			alpha += alphaVelocity;
			if (alphaVelocity < 0 && alpha < alphaTarget)
			{
				alpha = alphaTarget;
				active = false;
				clickPending = false;
			}
			else if (alphaVelocity >= 0 && alpha > alphaTarget)
			{
				alpha = alphaTarget;
			}

			if (cornerRadius == 0)
			{
				paint.setColor(circleColor);
				canvas.drawCircle(touchX, touchY, radius, paint);
			}
			else
			{// 先绘制背景，然后clip到背景，绘制涟漪，从而实现不超过边界
				// The background is drawn above at the faded alpha; the layer takes the full color.
				paint.setColor(rippleColor);

				int saveFlags = Canvas.ALL_SAVE_FLAG;
				// 生成一个被clip的背景
				int saveLayer = canvas.saveLayer(bounds, paint, saveFlags);
				paint.setColor(0xffffffff);
				canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
				paint.setColor(circleColor);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				canvas.drawCircle(touchX, touchY, radius, paint);
				canvas.restoreToCount(saveLayer);
			}

			// The ripple center drifts horizontally toward the view's middle and stops there,
			// whichever side it started from.
			touchX += velocityX;
			if (velocityX < 0 && touchX < centerX)
			{
				touchX = centerX;
			}
			else if (velocityX >= 0 && touchX > centerX)
			{
				touchX = centerX;
			}

			radius += radiusVelocity;
			if (radius > maxRadius)
				radius = maxRadius;

			canvas.restore();
			// Keeps the frame loop going while the ripple is active.
			hostView.invalidate();
		}
	}

	/**
	 * ViewGroup是否包含可点击的子View，并且该子View在touch点下面
	 * 
	 * @param child 需要判断的ViewGroup
	 * @param x touch点相对ViewGroup的坐标，下同
	 * @param y
	 */
	public final boolean hitTestChildren(ViewGroup child, float x, float y)
	{
		// Child views that are not groups count only if they are clickable and the point lies
		// strictly inside their bounds. A group is entered when the point is inside it, with
		// coordinates shifted by the group's left and top.
		int count = child.getChildCount();
		if (count > 0)
		{
			for (int i = 0; i < count; i++)
			{
				View view = child.getChildAt(i);
				if (view.getVisibility() == View.VISIBLE)
				{
					if (!(view instanceof ViewGroup))
					{
						// 子View点击有效，并且在touch点下面
						if (view.isClickable() && x < view.getRight() && x > view.getLeft() && y < view.getBottom() && y > view.getTop())
						{
							return true;
						}
					}
					else if (!(x >= view.getRight() || x <= view.getLeft() || y >= view.getBottom() || y <= view.getTop()))
					{
						// 变换坐标然后递归判断子view的子View
						if (hitTestChildren((ViewGroup) view, x - view.getLeft(), y - view.getTop()))
						{
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public final void cancelRipple()
	{
		// Starts the fade, then removes any pending click and delayed first invalidate, and clears
		// active so drawing stops at once.
		reverseRipple();
		hostView.removeCallbacks(invalidateRunnable);
		hostView.removeCallbacks(clickRunnable);
		invalidateRunnable = null;
		active = false;
		clickPending = false;
		hostView.clearFocus();
	}

	public final void onMoveOutside(MotionEvent event)
	{

		float x = event.getX();
		float y = event.getY();
		// Only a move that leaves the view's bounds cancels; moves inside leave the ripple
		// running.
		if (x < 0 || x > width || y < 0 || y > height)
		{
			cancelRipple();
		}
	}

	public final void onRelease(MotionEvent event)
	{
		// The ripple fades on release whether or not a click follows.
		reverseRipple();
		float x = event.getX();
		float y = event.getY();
		if (!(x < 0 || x > width || y < 0 || y > height))
		{
			long now = System.currentTimeMillis();
			// lastTapTime is updated on every release inside the view, including suppressed ones.
			// As a result, a series of taps less than 1000 ms apart keeps every tap after the
			// first from clicking.
			long diff = Math.abs(now - lastTapTime);
			// 防止短时间内重复点击
			if (diff > 1000)
			{
				clickPending = true;
				hostView.postDelayed(clickRunnable, CLICK_DELAY);
			}
			lastTapTime = now;
		}
	}

	public final void startRipple(MotionEvent event)
	{
		// A pending click, a disabled host, or a touch over a clickable child view means no ripple
		// starts.
		if (clickPending || !hostView.isEnabled())
		{
			return;
		}

		if (hostView instanceof ViewGroup && hitTestChildren((ViewGroup) hostView, event.getX(), event.getY()))
		{
			return;
		}
		active = true;
		touchY = event.getY();
		if (screenWidth == 0)
		{
			WindowManager wm = (WindowManager) (hostView.getContext().getSystemService(Context.WINDOW_SERVICE));
			screenWidth = wm.getDefaultDisplay().getWidth();
		}
		width = hostView.getWidth();
		height = hostView.getHeight();

		if (bounds == null)
		{
			bounds = new RectF(0, 0, width, height);
		}

		if (!moved)
		{
			// Duration scales with the view's share of screen width, with a floor of 1000 ms. For
			// example, a width of 540 on a 1080-wide screen gives 2000 * 0.5 = 1000.
			animDuration = (int) (CLICK_DURATION * (float) width / screenWidth);
			if (animDuration < CLICK_DURATION / 2)
			{
				animDuration = CLICK_DURATION / 2;
			}
		}
		else
		{
			animDuration = fixedDuration;
		}
		stepDuration = 300;
		fadeDuration = 400;

		touchX = event.getX();
		centerX = width >> 1;

		// Multiplying by 20 and dividing by the duration spreads the distance over duration / 20
		// frames. For example, centerX 270, touchX 70 and duration 1000 give 4 pixels per frame.
		velocityX = 20 * (centerX - touchX) / animDuration;

		radius = 0.0F;
		// Measures from the edge farther from the touch, using half the width as the horizontal
		// leg, and enlarges the result by 1.5. For example, width 540, height 400 and touchY 300
		// give sqrt(270² + 300²) * 1.5 ≈ 605.
		if (touchY >= height >> 1)
		{
			maxRadius = (float) Math.sqrt(Math.pow(width >> 1, 2) + Math.pow(touchY, 2)) * 1.5F;
		}
		else
		{
			maxRadius = (float) Math.sqrt(Math.pow(width >> 1, 2) + Math.pow(height - touchY, 2)) * 1.5F;
		}

		radiusVelocity = (maxRadius - radius) * 20 / animDuration;

		alpha = 0.0F;
		alphaTarget = 0.1F;
		// 2 / 400 = 0.005 per frame, so alpha reaches its 0.1 target in 20 frames.
		alphaVelocity = 2.0F / fadeDuration;

		invalidateRunnable = new InvalidateRunnable();
		// The first invalidate is delayed by CANCEL_DELAY, so a touch cancelled within 100 ms
		// removes it before the ripple is ever drawn.
		hostView.postDelayed(invalidateRunnable, CANCEL_DELAY);
	}

	public final void onTouchEvent(MotionEvent event)
	{
		if (!enabled)
		{
			return;
		}

		// handled is reset on every event and set true only when ClickRunnable fires.
		handled = false;
		switch (event.getAction())
		{
		// Every action not handled by the other cases clears moved. When moved is false, the next
		// ripple uses the width-based duration instead of fixedDuration.
		default:
			moved = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			cancelRipple();
			break;
		case MotionEvent.ACTION_MOVE:
			onMoveOutside(event);
			break;
		case MotionEvent.ACTION_DOWN:
			startRipple(event);
			break;
		case MotionEvent.ACTION_UP:
			onRelease(event);
			break;
		}
	}

	public final void reverseRipple()
	{
		if (active)
		{
			// Acts only while the ripple is still growing, so calling it again during the fade
			// changes nothing.
			if (alphaVelocity > 0)
			{

				// Fades from 0.1 back to 0 at the same per-frame rate, which takes 20 frames.
				alpha = 0.1F;
				alphaVelocity = -alphaVelocity;

				alphaTarget = 0.0F;

				// Speeds up drift and growth by animDuration / stepDuration. For example, 1000 /
				// 300 ≈ 3.3 times faster during the fade.
				velocityX = velocityX * animDuration / stepDuration;

				radiusVelocity = radiusVelocity * animDuration / stepDuration;
			}
		}
	}

	/**
	 * startRipple creates bounds only when they are null. After a resize, the rounded-corner path
	 * keeps the old bounds unless this method updates them.
	 */
	public void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
		if (bounds == null)
			bounds = new RectF(0, 0, this.width, this.height);
		else
		{
			bounds.set(0, 0, width, height);
		}
	}

	/**
	 * Lets a ripple view used as an AdapterView row still report item clicks. Any exception, such
	 * as a host that is not in the adapter, is printed rather than thrown.
	 */
	public final void performAdapterItemClick()
	{
		try
		{
			View parent = (View) hostView.getParent();
			if (parent instanceof AdapterView)
			{
				AdapterView<?> adapterView = (AdapterView<?>) parent;
				int position = adapterView.getPositionForView(hostView);
				AdapterView.OnItemClickListener listener = adapterView.getOnItemClickListener();
				if (listener != null)
					listener.onItemClick(adapterView, hostView, position, adapterView.getItemIdAtPosition(position));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * These static accessors are called from the inner runnables. The setters return the value
	 * they just stored.
	 */
	public static boolean setActive(RippleEffect rippleEffect, boolean active)
	{
		rippleEffect.active = active;
		return active;
	}

	public static boolean setHandled(RippleEffect rippleEffect, boolean handled)
	{
		rippleEffect.handled = handled;
		return handled;
	}

	public static View getHostView(RippleEffect rippleEffect)
	{
		return rippleEffect.hostView;
	}

	public static View getClickTarget(RippleEffect rippleEffect)
	{
		return rippleEffect.hostView;
	}

	public static boolean setClickPending(RippleEffect rippleEffect, boolean clickPending)
	{
		rippleEffect.clickPending = clickPending;
		return clickPending;
	}

	public static void runAdapterClick(RippleEffect rippleEffect)
	{
		rippleEffect.performAdapterItemClick();
	}

}
