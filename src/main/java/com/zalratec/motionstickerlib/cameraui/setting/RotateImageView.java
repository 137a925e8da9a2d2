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


/**
 * Shows its drawable rotated by -currentDegree and turns it toward targetDegree at 270 degrees per
 * second. A circle is drawn over it, unrotated.
 */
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

    public RotateImageView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        this.currentDegree = 0;
        this.startDegree = 0;
        this.targetDegree = 0;
        this.clockwise = false;
        // This only decides whether setBitmap cross-fades. The first bitmap never does, because
        // drawables is still null.
        this.animating = true;
        this.animStartTime = 0L;
        this.animEndTime = 0L;
        this.radius = 0.0F;

        this.paint = new Paint();
        this.paint.setColor(getResources().getColor(R.color.rotateCircle));
        // Styled attributes are skipped in the layout editor.
        if (isInEditMode())
            return;
        TypedArray localTypedArray = paramContext.obtainStyledAttributes(paramAttributeSet, R.styleable.RotateImageView);
        boolean bool = localTypedArray.getBoolean(R.styleable.RotateImageView_upright, true);
        localTypedArray.recycle();
        // animEndTime is 0, so the first draw snaps straight to 90 without animating.
        if (!bool)
            this.targetDegree = 90;
    }

    public final void drawCircle(Canvas paramCanvas) {
        this.paint.setAlpha(this.circleAlpha);
        paramCanvas.drawCircle(this.centerX, this.centerY, this.radius, this.paint);
    }

    public int getDegree() {
        return this.targetDegree;
    }

    @Override
    public void onDraw(Canvas paramCanvas) {
        Drawable localDrawable = getDrawable();
        if (localDrawable == null)
            return;
        Rect localRect = localDrawable.getBounds();
        int i = localRect.right - localRect.left;
        int j = localRect.bottom - localRect.top;
        this.centerX = (i / 2);
        this.centerY = (j / 2);
        if ((i == 0) || (j == 0))
            return;
        if (this.currentDegree != this.targetDegree) {
            long l = AnimationUtils.currentAnimationTimeMillis();
            if (l < this.animEndTime) {
                // Elapsed ms times 270/1000 gives degrees, e.g. 500 ms turns 135 degrees.
                int k = (int) (l - this.animStartTime);
                if (!this.clockwise)
                    k = -k;
                this.currentDegree = (this.startDegree + k * 270 / 1000);
                // Java % keeps the sign, so negative values are shifted into 0..359, e.g. -90
                // becomes 270.
                if (this.currentDegree >= 0)
                    this.currentDegree %= 360;
                else
                    this.currentDegree = (this.currentDegree % 360 + 360);
                // Keeps requesting frames until animEndTime is reached.
                invalidate();
            } else {
                this.currentDegree = this.targetDegree;
            }
        }
        int k = getPaddingLeft();
        int m = getPaddingTop();
        int n = getPaddingRight();
        int i1 = getPaddingBottom();
        int i2 = getWidth() - k - n;
        int i3 = getHeight() - m - i1;
        int i4 = paramCanvas.save();
        // FIT_CENTER only shrinks a drawable larger than the content area. CENTER_CROP scales
        // until the drawable covers it.
        if ((getScaleType() == ImageView.ScaleType.FIT_CENTER) && ((i2 < i) || (i3 < j))) {
            float f4 = Math.min((float) i2 / i, (float) i3 / j);
            paramCanvas.scale(f4, f4, i2 / 2.0F, i3 / 2.0F);
        } else if ((getScaleType() == ImageView.ScaleType.CENTER_CROP) && ((i2 > i) || (i3 > j) || ((i2 < i) && (i3 < j)))) {
            float f5 = Math.max((float) i2 / i, (float) i3 / j);
            paramCanvas.scale(f5, f5, i2 / 2.0F, i3 / 2.0F);
        }
        paramCanvas.translate(k + i2 / 2, m + i3 / 2);
        paramCanvas.rotate(-this.currentDegree);
        paramCanvas.translate(-i / 2, -j / 2);
        localDrawable.draw(paramCanvas);
        // The circle is drawn after restoring, so it is neither scaled nor rotated.
        paramCanvas.restoreToCount(i4);
        drawCircle(paramCanvas);
    }

    public void setBitmap(Bitmap paramBitmap) {
        if (paramBitmap == null) {
            this.thumbnail = null;
            this.drawables = null;
            setImageDrawable(null);
            setVisibility(View.GONE);
            return;
        }
        ViewGroup.LayoutParams localLayoutParams = getLayoutParams();

        // The thumbnail size comes from layout params, so they must be set before this call.
        this.thumbnail = ThumbnailUtils.extractThumbnail(paramBitmap, localLayoutParams.width - getPaddingLeft() - getPaddingRight(), localLayoutParams.height - getPaddingTop() - getPaddingBottom());

        // Replaces the image directly. Only a later animated call cross-fades from drawables[1].
        if ((this.drawables == null) || (!this.animating)) {
            this.drawables = new Drawable[2];
            this.drawables[1] = new BitmapDrawable(getContext().getResources(), this.thumbnail);
            setImageDrawable(this.drawables[1]);
        } else {
            // Cross-fade from the previous thumbnail to the new one
            this.drawables[0] = this.drawables[1];
            this.drawables[1] = new BitmapDrawable(getContext().getResources(), this.thumbnail);
            this.transition = new TransitionDrawable(this.drawables);
            setImageDrawable(this.transition);
            this.transition.startTransition(500);
        }
        setVisibility(View.VISIBLE);
    }

    public void setDegree(int paramInt, boolean paramBoolean) {
        // Ignored while not visible, so the target is not updated.
        if (getVisibility() != View.VISIBLE)
            return;
        this.animating = paramBoolean;
        if (paramInt >= 0)
            paramInt %= 360;
        else
            paramInt = paramInt % 360 + 360;
        // The animating flag is still updated even when the target is unchanged.
        if (paramInt == this.targetDegree)
            return;
        this.targetDegree = paramInt;
        if (paramBoolean) {
            this.startDegree = this.currentDegree;
            long l = AnimationUtils.currentAnimationTimeMillis();
            this.animStartTime = l;
            // Rotate along the shorter way, at 270 degrees per second
            paramInt = this.targetDegree - this.currentDegree;
            if (paramInt < 0)
                paramInt += 360;
            if (paramInt > 180)
                paramInt -= 360;
            this.clockwise = (paramInt >= 0);
            this.animEndTime = (l + Math.abs(paramInt) * 1000 / 270);
        } else {
            this.currentDegree = this.targetDegree;
        }
        invalidate();
    }

    public void setRotateDirection(int paramInt) {
        int degree;
        // 1..3 map to quarter turns and anything else to 0, always applied without animation.
        switch (paramInt) {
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
        setDegree(degree, false);
    }
}
