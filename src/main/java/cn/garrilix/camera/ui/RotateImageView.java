/*
 * Draws an ImageView's drawable turned to a target angle, either at once or animated at 270° per
 * second along the shorter way round, then paints a circle over it with circlePaint. setDegree()
 * records the start angle and the start and end times, and onDraw() advances currentDegree from
 * the animation clock, invalidating until endTime passes. setBitmap() crops a thumbnail to the
 * view's layout size and, when animating and a previous image exists, cross-fades to it over 500
 * ms. Because the canvas is rotated by -currentDegree, positive angles turn the image
 * counterclockwise on screen.
 */
package cn.garrilix.camera.ui;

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

import com.selfie.beautycam.camera.makeup.R;

import app.editor.Rotatable;
import app.editor.StyleableIds;

public class RotateImageView extends ImageView implements Rotatable {
    public int currentDegree = 0;
    public int startDegree = 0;
    public int targetDegree = 0;
    public boolean clockwise = false; // clockwise or counterclockwise.
    /**
     * Stays true unless a setDegree() call passes false; setBitmap() reads it to choose
     * cross-fading.
     */
    public boolean animating = true;
    public long startTime = 0;
    public long endTime = 0;
    public Paint circlePaint;
    public int alpha;
    public float radius = 0f;
    public float centerX;
    public float centerY;
    public Drawable[] layers;
    public TransitionDrawable transition;
    public Bitmap thumbnail;

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        circlePaint = new Paint();
        circlePaint.setColor(getResources().getColor(R.color.white));

        // Edit mode skips the attribute read, leaving targetDegree 0.
        if (isInEditMode()) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.rotatableView);
        boolean enableAnimation = a.getBoolean(1, true);
        a.recycle();
        if (!enableAnimation) {
            // With animation off in attributes the target starts at 90, and the first draw snaps
            // currentDegree to it because endTime is still 0.
            targetDegree = 90;
        }
    }

    @Override
    public void setDegree(int degree, boolean animation) {
        // Calls while the view is not VISIBLE are dropped, so the angle is not kept up to date
        // while hidden.
        if (getVisibility() != View.VISIBLE) {
            return;
        }

        animating = animation;
        // Normalizes into 0..359, so -90 becomes 270 and 450 becomes 90.
        degree = degree >= 0 ? degree % 360 : degree % 360 + 360;

        if (degree == targetDegree) {
            return;
        }

        targetDegree = degree;

        if (animating) {
            startDegree = currentDegree;
            startTime = AnimationUtils.currentAnimationTimeMillis();

            int diff = targetDegree - currentDegree;
            diff = diff < 0 ? diff + 360 : diff;
            // Picks the shorter way: from 0 to 270 the raw 270 becomes -90, so clockwise is false.
            diff = diff > 180 ? diff - 360 : diff;
            clockwise = (diff >= 0);

            // Rotate at 270 degrees per second.
            int duration = 1000;
            // The duration grows with the angle: 90° takes 1000*90/270 = 333 ms.
            endTime = startTime + Math.abs(duration * diff) / 270;
        } else {
            currentDegree = targetDegree;
        }

        invalidate();
    }

    public final void drawCenterCircle(Canvas canvas) {
        // set alpha and draw circle.
        circlePaint.setAlpha(alpha);
        canvas.drawCircle(centerX, centerY, radius, circlePaint);
    }

    public int getDegree() {
        return targetDegree;
    }

    @Override
    public void onDraw(Canvas canvas) {
        final Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        Rect bounds = drawable.getBounds();
        int w = bounds.right - bounds.left;
        int h = bounds.bottom - bounds.top;

        // The circle center comes from the drawable bounds, not the view size, and is stored
        // before the empty-bounds check.
        centerX = w / 2;
        centerY = h / 2;

        if (w == 0 || h == 0) {
            return; // nothing to draw
        }

        if (currentDegree != targetDegree) {
            long time = AnimationUtils.currentAnimationTimeMillis();
            if (time < endTime) {
                int diff = (int) (time - startTime);
                diff = clockwise ? diff : -diff;
                // Rotate at 270 degrees per second.
                diff = diff * 270 / 1000;
                currentDegree = startDegree + diff;
                currentDegree = (currentDegree >= 0)?currentDegree%360
                        :currentDegree%360 + 360;
                // Keeps redrawing until the end time; past it the angle snaps to the target.
                invalidate();
            } else {
                currentDegree = targetDegree;
            }
        }

        int pleft = getPaddingLeft();
        int ptop = getPaddingTop();
        int pright = getPaddingRight();
        int pbottom = getPaddingBottom();

        int wleft = 0;
        int wright = getWidth();
        int wtop = 0;
        int wbottom = getHeight();

        int bwidth = wright - wleft - pleft - pright;
        int bheight = wbottom - wtop - ptop - pbottom;

        int saveCount = canvas.save();

        // Scale the drawable to fit or crop the content area.
        if (getScaleType() == ScaleType.FIT_CENTER
                && (bwidth < w || bheight < h)) {
            float scale = Math.min((float) bwidth / (float) w,
                    (float) bheight / (float) h);
            canvas.scale(scale, scale, bwidth / 2.0f, bheight / 2.0f);
        } else if (getScaleType() == ScaleType.CENTER_CROP
                && (bwidth > w || bheight > h || bwidth < w
                && bheight < h)) {
            float scale = Math.max((float) bwidth / (float) w,
                    (float) bheight / (float) h);
            canvas.scale(scale, scale, bwidth / 2.0f, bheight / 2.0f);
        }

        // Center the display image.
        canvas.translate(bwidth / 2 + pleft, bheight / 2 + ptop);

        // Rotate the image.
        canvas.rotate(-currentDegree);

        // Center the rotating image.
        canvas.translate(-w / 2, -h / 2);

        // Draw the rotating image.
        drawable.draw(canvas);

        // restore the rotated and shifted canvas.
        canvas.restoreToCount(saveCount);

        // Drawn after the restore, so the circle is neither rotated nor scaled.
        drawCenterCircle(canvas);
    }

    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            thumbnail = null;
            // Dropping layers means the next bitmap appears without a cross-fade.
            layers = null;
            setImageDrawable(null);
            setVisibility(View.GONE);
            return;
        }

        ViewGroup.LayoutParams params = getLayoutParams();
        // Layout params must be set; the thumbnail size is the layout size minus padding.
        final int bitmapWidth = params.width - getPaddingLeft() - getPaddingRight();
        final int bitmapHeight = params.height - getPaddingTop() - getPaddingBottom();
        Bitmap roundedThumbnail = ThumbnailUtils.extractThumbnail(bitmap, bitmapWidth, bitmapHeight);
        thumbnail = roundedThumbnail;
        // The first bitmap, or one set while not animating, replaces the image directly and starts
        // a fresh layer pair.
        if (layers == null || !animating) {
            layers = new Drawable[2];
            layers[1] = new BitmapDrawable(getContext().getResources(), thumbnail);
            setImageDrawable(layers[1]);
        } else {
            layers[0] = layers[1];
            layers[1] = new BitmapDrawable(getContext().getResources(), thumbnail);
            transition = new TransitionDrawable(layers);
            setImageDrawable(transition);
            // Fades from the previous thumbnail in layers[0] to the new one.
            transition.startTransition(500); // duration in milliseconds
        }
        setVisibility(View.VISIBLE);
    }

    public void setRotateDirection(int orientation) {
        // Orientations 0 to 3 map to 0, 90, 180 and 270 degrees; any other value gives 0, always
        // applied without animation.
        int degrees = 0;

        switch (orientation) {
          case 0:
            degrees = 0;
            break;

          case 1:
            degrees = 90;
            break;

          case 2:
            degrees = 180;
            break;

          case 3:
            degrees = 270;
            break;
        }

        setDegree(degrees, false);
    }
}
