/*
 * Draws the manual focus frame. While the renderer is inactive, centerFocus or setFocusAt
 * positions the frame, clamped to the given area. onFocusStart activates it in the focusing state,
 * and the success and failure callbacks end that state. onDraw then draws one result frame and
 * clears active, so the result shows for a single draw and later positioning calls take effect
 * again. All three drawables come from the same resource, so the states look the same. blockFocus
 * stops all drawing.
 */
package cn.garrilix.camera.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import app.editor.CameraUtil;
import app.editor.FocusStateListener;
import app.editor.OrientationListener;
import app.editor.OrientationUtils;

import cn.garrilix.lib.utils.DisplayUtils;

import com.selfie.beautycam.camera.makeup.R;

/**
 * 手动对焦的图案
 */
public class FocusRenderer extends View implements FocusStateListener, OrientationListener {

    /**
     * Passed unchanged to toRotateDirection, and setRotateDirection ignores the result.
     */
    public int currentRotation = -1;

    // 焦点的宽度
    public int focusWidth;
    // 焦点的高度 
    public int focusHeight;

    /**
     * Vertical offset of this view, subtracted from the touch y in setFocusAt.
     */
    public int startTop = 0;
    // 焦点显示的位置
    public RectF focusRect = new RectF();
    // 焦点的Drawable
    public Drawable idleDrawable;
    public Drawable focusingDrawable;
    public Drawable successDrawable;
    
    public boolean focusing;
    public boolean success;

    // 外部的变量
    public volatile boolean active;
    /**
     * When true, onDraw returns before drawing anything, including super.onDraw.
     */
    public boolean blockFocus = false;

    public FocusRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
    }

    public int getFocusHeight() {
        return focusHeight;
    }

    public int getFocusWidth() {
        return focusWidth;
    }

    public void setStartFromTop(int startTop) {
        this.startTop = startTop;
    }

    public int getStartTop() {
        return startTop;
    }

    /**
     * Portrait uses no offset. Landscape uses the given top padding.
     */
    public void updateStartFromTop(boolean isPortrait, int paddingTop) {
        if (isPortrait) {
            setStartFromTop(0);
        } else {
            setStartFromTop(paddingTop);
        }
    }

    @Override
    public void clear() {
        active = false;
        // Resetting success keeps a stale result from being drawn after the next start.
        success = false;
        postInvalidate();
    }

    public void centerFocus(int screenWidth, int screenHeight) {
        // The frame is not moved during an active focus, so it does not jump mid-cycle.
        if (active) {
            return;
        }

        int centerx = screenWidth / 2;
        int centery = screenHeight / 2;
        // For example, a 1080x1920 screen with a 120 px drawable gives left 480 and top 900. The
        // clamp keeps the frame inside the screen on small screens.
        int left = CameraUtil.clamp(centerx - focusWidth / 2, 0, screenWidth - focusWidth);
        int top = CameraUtil.clamp(centery - focusHeight / 2, 0, screenHeight - focusHeight);

        Rect focusRect = new Rect(left, top, left + focusWidth, top + focusHeight);
        this.focusRect.set(focusRect);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (blockFocus) {
            return;
        }

        if (!active) {
            super.onDraw(canvas);
            return;
        }

        canvas.save();

        if (focusing) {
            idleDrawable.setBounds((int) focusRect.left, (int) focusRect.top, (int) focusRect.right,
                    (int) focusRect.bottom);
            idleDrawable.draw(canvas);
        } else if (success) {
            successDrawable.setBounds((int) focusRect.left, (int) focusRect.top, (int) focusRect.right,
                    (int) focusRect.bottom);
            successDrawable.draw(canvas);
            // Clearing active here means the result frame is drawn once, and the next invalidate
            // draws nothing.
            active = false;
        } else {
            focusingDrawable.setBounds((int) focusRect.left, (int) focusRect.top, (int) focusRect.right,
                    (int) focusRect.bottom);
            focusingDrawable.draw(canvas);
            active = false;
        }

        canvas.restore();

        super.onDraw(canvas);
    }

    /**
     * 初始化Drawable
     */
    public final void initDrawables() {
        Resources resources = getResources();
        idleDrawable = resources.getDrawable(R.drawable.ic_camera_auto_focus);
        focusingDrawable = resources.getDrawable(R.drawable.ic_camera_auto_focus);
        successDrawable = resources.getDrawable(R.drawable.ic_camera_auto_focus);
        // All three states share the first drawable's size.
        focusWidth = idleDrawable.getIntrinsicWidth();
        focusHeight = idleDrawable.getIntrinsicHeight();
    }

    public void setBlockFocus(boolean block) {
        blockFocus = block;
        if (block) {
            // Blocking also ends any active focus, so when the block is lifted nothing left over
            // is drawn.
            clear();
        }
    }

    /**
     * 手动指定对焦框的位置
     */
    @Deprecated
    public void setFocus(Rect rect) {
        if (active) {
            return;
        }
        focusRect.set(rect);
    }

    public void setFocusAt(float x, float y, int maxX, int maxY) {
        // The frame centre is placed 48 dp below the adjusted touch point. If 48 dp is 144 px, a
        // touch at (500, 800) with startTop 0 and a 120 px frame gives left 440 and top 884.
        int focusHeightDp = DisplayUtils.dpToPx(48f);
        if (active) {
            return;
        }

        y -= startTop;
        int left = CameraUtil.clamp((int) x - focusWidth / 2, 0, maxX - focusWidth);
        int top = CameraUtil.clamp((int) y + focusHeightDp - focusHeight / 2, 0, maxY - focusHeight);

        Rect focusRect = new Rect(left, top, left + focusWidth, top + focusHeight);
        this.focusRect.set(focusRect);
    }

    /**
     * 触发重绘
     */
    public void setRotateDirection(int direction) {
        invalidate();
    }

    @Override
    public void onOrientationChanged(int orientation, boolean isTouching) {
        setRotateDirection(OrientationUtils.toRotateDirection(orientation, currentRotation));
    }

    @Override
    public void onFocusStart() {
        // A new start is ignored until the previous cycle has been drawn or cleared.
        if (active) {
            return;
        }
        active = true;
        focusing = true;
        success = false;
        postInvalidate();
    }

    @Override
    public void onFocusSuccess(boolean autoFocus) {
        focusing = false;
        success = false;
        postInvalidate();
    }

    @Override
    public void onFocusFail(boolean autoFocus) {
        focusing = false;
        success = true;
        postInvalidate();
    }

}
