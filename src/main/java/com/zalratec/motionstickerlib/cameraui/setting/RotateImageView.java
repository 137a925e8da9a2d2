/*
 * Shows a bitmap thumbnail rotated to a target angle and animates toward that angle at 270 degrees
 * per second, taking the shorter way around. setDegree records the target, the start angle, the
 * direction and the end time. onDraw then recomputes the current angle from the animation clock on
 * each frame and invalidates until the end time passes, after which it snaps to the target.
 * setBitmap scales the bitmap to the view's laid-out size and cross-fades from the previous
 * thumbnail when the last setDegree call asked for animation.
 */
package com.zalratec.motionstickerlib.cameraui.setting;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;


public class RotateImageView extends ImageView {
    public long animEndTime;
    public long animStartTime;
    public boolean animating;
    public float centerX;
    public float centerY;
    public boolean clockwise;
    public int circleAlpha;
    public int currentDegree;
    public Drawable[] drawables;
    public Paint paint;
    public float radius;
    public int startDegree;
    public int targetDegree;
    public TransitionDrawable transition;

    public Bitmap thumbnail;

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.currentDegree = 0;
        this.startDegree = 0;
        this.targetDegree = 0;
        this.clockwise = false;
        // Starts true, so the second setBitmap call cross-fades even before any setDegree call.
        this.animating = true;
        this.animStartTime = 0L;
        this.animEndTime = 0L;
        this.radius = 0.0F;

        this.paint = new Paint();
        this.paint.setColor(getResources().getColor(R.color.rotateCircle));
        if (isInEditMode())
            return;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RotateImageView);
        boolean upright = typedArray.getBoolean(R.styleable.RotateImageView_upright, true);
        typedArray.recycle();
        // With targetDegree 90, currentDegree 0 and animEndTime 0, the first onDraw finds the
        // clock past the end time and snaps straight to 90 without animating.
        if (!upright)
            this.targetDegree = 90;
    }

    public final void drawCircle(Canvas canvas) {
        this.paint.setAlpha(this.circleAlpha);
        canvas.drawCircle(this.centerX, this.centerY, this.radius, this.paint);
    }

    public int getDegree() {
        // Returns the target angle, not the angle shown partway through an animation.
        return this.targetDegree;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null)
            return;
        Rect bounds = drawable.getBounds();
        int drawableWidth = bounds.right - bounds.left;
        int drawableHeight = bounds.bottom - bounds.top;
        // These are integer halves of the drawable size in canvas coordinates; drawCircle uses
        // them after the rotation has been undone.
        this.centerX = (drawableWidth / 2);
        this.centerY = (drawableHeight / 2);
        if ((drawableWidth == 0) || (drawableHeight == 0))
            return;
        if (this.currentDegree != this.targetDegree) {
            long now = AnimationUtils.currentAnimationTimeMillis();
            if (now < this.animEndTime) {
                int elapsedMs = (int) (now - this.animStartTime);
                if (!this.clockwise)
                    elapsedMs = -elapsedMs;
                // Example: turning counterclockwise from 0 toward 270, 200 ms in gives
                // -200*270/1000 = -54, which the next lines fold to 306.
                this.currentDegree = (this.startDegree + elapsedMs * 270 / 1000);
                if (this.currentDegree >= 0)
                    this.currentDegree %= 360;
                else
                    this.currentDegree = (this.currentDegree % 360 + 360);
                invalidate();
            } else {
                // Once the clock passes animEndTime the angle is snapped, so a late frame cannot
                // overshoot the target.
                this.currentDegree = this.targetDegree;
            }
        }
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;
        int saveCount = canvas.save();
        // FIT_CENTER only shrinks a drawable that is too large; CENTER_CROP scales to cover when
        // the content is larger on either axis or smaller on both. The pivot is the content center
        // without the padding offset.
        if ((getScaleType() == ImageView.ScaleType.FIT_CENTER) && ((contentWidth < drawableWidth) || (contentHeight < drawableHeight))) {
            float scale = Math.min((float) contentWidth / drawableWidth, (float) contentHeight / drawableHeight);
            canvas.scale(scale, scale, contentWidth / 2.0F, contentHeight / 2.0F);
        } else if ((getScaleType() == ImageView.ScaleType.CENTER_CROP) && ((contentWidth > drawableWidth) || (contentHeight > drawableHeight) || ((contentWidth < drawableWidth) && (contentHeight < drawableHeight)))) {
            float scale = Math.max((float) contentWidth / drawableWidth, (float) contentHeight / drawableHeight);
            canvas.scale(scale, scale, contentWidth / 2.0F, contentHeight / 2.0F);
        }
        // Moves the origin to the padded content center and rotates around it, then shifts back by
        // half the drawable so its center lands on that point.
        canvas.translate(paddingLeft + contentWidth / 2, paddingTop + contentHeight / 2);
        canvas.rotate(-this.currentDegree);
        canvas.translate(-drawableWidth / 2, -drawableHeight / 2);
        drawable.draw(canvas);
        // Restoring before drawCircle keeps the circle free of the scale and the rotation.
        canvas.restoreToCount(saveCount);
        drawCircle(canvas);
    }

    public void setBitmap(Bitmap bitmap) {
        // A null bitmap clears both the thumbnail and the cross-fade history, so the next bitmap
        // appears without a fade.
        if (bitmap == null) {
            this.thumbnail = null;
            this.drawables = null;
            setImageDrawable(null);
            setVisibility(View.GONE);
            return;
        }
        ViewGroup.LayoutParams layoutParams = getLayoutParams();

        // The target size is the layout params minus padding, so layout params must already be
        // set; ThumbnailUtils center-crops the bitmap to that size.
        this.thumbnail = ThumbnailUtils.extractThumbnail(bitmap, layoutParams.width - getPaddingLeft() - getPaddingRight(), layoutParams.height - getPaddingTop() - getPaddingBottom());

        if ((this.drawables == null) || (!this.animating)) {
            // Slot 0 stays null here and is filled only when a later call moves the current
            // thumbnail into it.
            this.drawables = new Drawable[2];
            this.drawables[1] = new BitmapDrawable(getContext().getResources(), this.thumbnail);
            setImageDrawable(this.drawables[1]);
        } else {
            // Cross-fade from the previous thumbnail to the new one
            this.drawables[0] = this.drawables[1];
            this.drawables[1] = new BitmapDrawable(getContext().getResources(), this.thumbnail);
            this.transition = new TransitionDrawable(this.drawables);
            setImageDrawable(this.transition);
            // A 500 ms fade; the array is reused, so slot 1 holds the newest thumbnail for the
            // next call.
            this.transition.startTransition(500);
        }
        setVisibility(View.VISIBLE);
    }

    public void setDegree(int degree, boolean animate) {
        // Calls are ignored while the view is not visible, as after setBitmap(null), and the
        // animate flag is not recorded either.
        if (getVisibility() != View.VISIBLE)
            return;
        this.animating = animate;
        // Folds the angle into 0..359; for example, -90 becomes 270 and 450 becomes 90.
        if (degree >= 0)
            degree %= 360;
        else
            degree = degree % 360 + 360;
        // animating has already been updated even when this returns early.
        if (degree == this.targetDegree)
            return;
        this.targetDegree = degree;
        if (animate) {
            this.startDegree = this.currentDegree;
            long now = AnimationUtils.currentAnimationTimeMillis();
            this.animStartTime = now;
            // Rotate along the shorter way, at 270 degrees per second
            degree = this.targetDegree - this.currentDegree;
            if (degree < 0)
                degree += 360;
            if (degree > 180)
                degree -= 360;
            this.clockwise = (degree >= 0);
            this.animEndTime = (now + Math.abs(degree) * 1000 / 270);
        } else {
            this.currentDegree = this.targetDegree;
        }
        invalidate();
    }

    public void setRotateDirection(int quarterTurns) {
        int degree;
        switch (quarterTurns) {
            case 1:
                degree = 90;
                break;
            case 2:
                degree = 180;
                break;
            case 3:
                degree = 270;
                break;
            default:
                degree = 0;
                break;
        }
        // Any value other than 1 to 3, including negatives, maps to 0, and the change is applied
        // without animation.
        setDegree(degree, false);
    }
}
