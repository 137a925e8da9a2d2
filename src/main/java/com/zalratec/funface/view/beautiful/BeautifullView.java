/*
 * Draws two resource bitmaps, scaled and spun in opposite directions about the bitmap centre, plus
 * white dots from a 23 by 23 grid that show only inside a ring around one grid point. One
 * infinite, linear, 4-second animator drives everything. It is built when the view attaches, and
 * its update listener turns progress into a rotation angle, scale matrices and the ring's two
 * radii, then invalidates. onSizeChanged must run before drawing so the grid, ring centre and
 * bitmap offset exist. The first cycle uses an expanding scheme; after the repeat callback clears
 * isExpanding, later cycles use a repeating scheme with two ring waves.
 */
package com.zalratec.funface.view.beautiful;

import com.selfie.beautycam.camera.makeup.R;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import app.editor.IntPair;

public class BeautifullView extends View {

    public Bitmap backBitmap;

    public Bitmap foreBitmap;

    /**
     * Both matrices are rebuilt on each animation frame and read by onDraw; the fore bitmap turns
     * by -angle and the back one by +angle.
     */
    public Matrix foreMatrix;
    public Matrix backMatrix;
    /**
     * Degrees, always 360 times the animator progress; updateScales compares it against the window
     * bounds.
     */
    public float angle;

    /**
     * Taken from the fore bitmap only; half of it is also the outer radius the ring must pass
     * before the inner radius starts to grow.
     */
    public int bitmapWidth;

    public int bitmapHeight;

    /**
     * Zero until the animator first sets it, so no dot passes isInRing before the ring animation
     * starts.
     */
    public int outerRadius;

    public Paint paint;

    /**
     * Stays at 200 until outerRadius exceeds half the bitmap width, then grows toward 1400.
     */
    public int innerRadius = 200;

    /**
     * Cells are filled in onSizeChanged; drawDots skips any that are still null.
     */
    public IntPair[][] points = new IntPair[23][23];

    public IntPair centerPoint;
    public int centerX;
    public int centerY;

    public int offsetX;
    public int offsetY;

    public BeautifullView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeautifullView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBitmaps();
    }

    /**
     * Runs from the constructor, so bitmaps, sizes and matrices exist before onSizeChanged or the
     * update listener read them.
     */
    public final void initBitmaps() {
        Resources resources = getResources();
        foreBitmap = BitmapFactory.decodeResource(resources,
                R.drawable.beautifulFront);
        backBitmap = BitmapFactory.decodeResource(resources,
                R.drawable.beautifulBack);
        bitmapWidth = foreBitmap.getWidth();
        bitmapHeight = foreBitmap.getHeight();
        foreMatrix = new Matrix();
        backMatrix = new Matrix();
        initPaint();
    }

    /**
     * Draws a dot of radius 4 for each grid cell strictly between the two radii, so the ring shows
     * as a band of grid dots.
     */
    public void drawDots(Canvas canvas) {
        for (int i = 0; i <= 22; ++i) {
            for (int j = 0; j <= 22; ++j) {
                if (points[i][j] != null && isInRing(points[i][j])) {
                    canvas.drawCircle(points[i][j].getFirst(), points[i][j].getSecond(), 4F, paint);
                }
            }
        }
    }

    public final void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    /**
     * Euclidean distance, truncated to int, with both bounds exclusive; e.g. centre (550, 400) and
     * point (580, 440) give distX 30, distY 40 and distance 50, which lies inside innerRadius 200
     * and so is rejected.
     */
    public final boolean isInRing(IntPair point) {
        int distX = Math.abs(centerX - point.getFirst());
        int distY = Math.abs(centerY - point.getSecond());
        int distance = (int) (Math.sqrt(Math.pow(distX, 2) + Math.pow(distY, 2)));
        return distance < outerRadius && distance > innerRadius;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only builds a new animator; starting it is left to onWindowVisibilityChanged.
        startAnimation();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animator.end();
    }

    public ValueAnimator animator;

    public boolean isExpanding = true;

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        // The translation covers only the bitmaps; restore undoes it so drawDots works in view
        // coordinates, matching the grid and ring centre.
        canvas.translate(offsetX, offsetY);
        canvas.drawBitmap(backBitmap, backMatrix, null);
        canvas.drawBitmap(foreBitmap, foreMatrix, null);
        canvas.restore();

        drawDots(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        offsetX = (w - bitmapWidth) / 2;
        // Cell size is the view size over 22, so 23 points span 0 to about w; e.g. w = 1100 gives
        // blockLength 50 and x values 0, 50, up to 1100.
        int blockLength = w / 22;
        int blockHeight = h / 22;
        for (int i = 0; i <= 22; ++i) {
            for (int j = 0; j <= 22; ++j) {
                // Existing IntPair objects are reused on later size changes, so centerPoint keeps
                // pointing at a live cell.
                if (points[i][j] == null) {
                    points[i][j] = new IntPair();
                }
                points[i][j].setFirst(blockLength * j);
                points[i][j].setSecond(blockHeight * i);
            }
        }
        centerPoint = points[8][11];
        centerX = centerPoint.getFirst();
        centerY = centerPoint.getSecond();
        // Places the bitmap so its middle lands on centerY, using half the width as the vertical
        // half-size.
        offsetY = centerY - bitmapWidth / 2;
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Uses the animator built in startAnimation; start begins again from progress 0 each time
        // the window becomes visible.
        if (visibility == View.VISIBLE) {
            animator.start();
        } else {
            animator.cancel();
        }
    }

    public void startAnimation() {
        setupAnimator(4000);
    }

    /**
     * Animates 0 to 1 over totals ms with no easing and restarts forever, so each cycle is exactly
     * one full turn.
     */
    public void setupAnimator(long totals) {
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(totals);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // From the first repeat on, every cycle takes the repeating branch of the update
                // listener.
                isExpanding = false;
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            // Fixed once, when the listener is built, from the fore bitmap's size.
            private int pivotY = bitmapHeight / 2;
            private int pivotX = bitmapWidth / 2;
            private float foreScale;
            private float backScale;
            private float startA;
            private float angleMid;
            private float angleHigh;
            private float startB;
            private float midB;
            private float endB;
            // first1 and first2 make the inner radius record the progress at which outerRadius
            // first exceeds half the bitmap width; each is reset outside its wave.
            private boolean first1 = true;
            private boolean first2 = true;
            // progress at which the inner radius starts growing in the first pass
            private float innerStartProgress;
            // progress at which the inner radius starts growing in the repeated passes
            private float repeatInnerStartProgress;

            // backScale falls linearly from 1 at startA to 0.85 at angleMid, climbs back to 1 at
            // angleHigh, then holds; with the first-cycle values, angle 223.2 gives 1 - 7.2 * 0.15
            // / 14.4 = 0.925. foreScale falls from 1 at startB to 0.6 at midB, holds until midB +
            // 3.6, then follows 0.6 + (angle - midB) * 0.4 / (endB - midB); at angle 237.6 that is
            // about 0.667.
            private void updateScales() {
                if (angle < angleMid) {
                    backScale = 1 - (angle - startA)
                            * (1 - 0.85F) / (angleMid - startA);
                } else if (angle <= angleHigh) {
                    backScale = 0.85F + (angle - angleMid)
                            * (1 - 0.85F) / (angleHigh - angleMid);
                } else {
                    backScale = 1;
                }

                if (angle < midB) {
                    foreScale = 1 - (angle - startB)
                            * (1 - 0.6F) / (midB - startB);
                } else if (angle > midB + 3.6F) {
                    foreScale = 0.6F + (angle - midB)
                            * (1 - 0.6F) / (endB - midB);
                } else {
                    foreScale = 0.6F;
                }
            }

            // Scale is set first and rotation post-applied about the same pivot, so each bitmap
            // shrinks in place and then spins.
            private void applyMatrices() {
                foreMatrix.setScale(foreScale, foreScale, pivotX,
                        pivotY);
                backMatrix.setScale(backScale, backScale, pivotX,
                        pivotY);
                foreMatrix.postRotate(-angle, pivotX, pivotY);
                backMatrix.postRotate(angle, pivotX, pivotY);
            }

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                angle = 360 * progress;

                if (isExpanding) {
                    // Over the first 45 degrees both bitmaps grow from nothing; progress 0.0625
                    // gives angle 22.5 and scale 0.5.
                    if (progress <= 0.125F) {
                        float scale = angle / 45;
                        foreMatrix.setScale(scale, scale, pivotX,
                                pivotY);
                        backMatrix.setScale(scale, scale, pivotX,
                                pivotY);
                        foreMatrix.postRotate(-angle, pivotX, pivotY);
                        backMatrix.postRotate(angle, pivotX, pivotY);
                    } else if (progress > 0.6F && progress < 0.71F) {
                        startA = 216.00002F;
                        angleMid = 230.4F;
                        angleHigh = 244.8F;
                        startB = 216.00002F;
                        midB = 233.99998F;
                        endB = 255.59999F;
                        updateScales();
                        applyMatrices();
                    } else {
                        // setRotate replaces any earlier scale, so outside the windows the bitmaps
                        // are back at full size.
                        foreMatrix.setRotate(-angle, pivotX, pivotY);
                        backMatrix.setRotate(angle, pivotX, pivotY);
                    }

                    if (progress > 0.6F) {
                        if (progress < 0.875) {
                            // Grows from 200 at progress 0.6 to 1400 at 0.875, then keeps its last
                            // value; e.g. progress 0.7375 gives 200 + 0.1375 * 1200 / 0.275 = 800.
                            outerRadius = (int) (200 + (progress - 0.6F) * (1400 - 200) / (0.875F - 0.6F));
                        }

                        if (outerRadius > bitmapWidth / 2) {

                            if (first1) {
                                first1 = false;
                                innerStartProgress = progress;
                            }

                            // Grows from 200 at the recorded progress to 1400 at progress 1, so
                            // the ring thins from the inside.
                            innerRadius = (int) (200 + (progress - innerStartProgress) * (1400 - 200) / (1 - innerStartProgress));
                        } else {
                            innerRadius = 200;
                        }
                    } else {
                        first1 = true;
                    }
                } else {
                    // Two pulses per later cycle: progress 0.175 to 0.285 is angle 63 to 102.6 and
                    // 0.675 to 0.785 is angle 243 to 282.6, each matching its startA to endB
                    // range.
                    if ((progress > 0.175F && progress < 0.285F)
                            || (progress > 0.675F && progress < 0.785F)) {

                        if (progress > 0.175F && progress < 0.285F) {
                            startA = 63F;
                            angleMid = 77.4F;
                            angleHigh = 91.799995F;
                            startB = 63F;
                            midB = 81F;
                            endB = 102.6F;
                        } else {
                            startA = 243F;
                            angleMid = 257.4F;
                            angleHigh = 271.8F;
                            startB = 243F;
                            midB = 261F;
                            endB = 282.6F;
                        }

                        updateScales();
                        applyMatrices();
                    } else {
                        foreMatrix.setRotate(-angle, pivotX, pivotY);
                        backMatrix.setRotate(angle, pivotX, pivotY);
                    }

                    // Two ring waves share first2, one over progress 0.175 to 0.5 and one from
                    // 0.675 to the cycle's end; first2 resets in the gap between them.
                    if ((progress > 0.175F && progress < 0.5F) || progress > 0.675F) {
                        if (progress > 0.675) {
                            if (progress < 0.925F) {
                                // Second wave: outer radius runs from 200 at 0.675 to 1400 at
                                // 0.925, and the inner radius nears 1400 as progress nears 1.
                                outerRadius = (int) (200 + (progress - 0.675F) * (1400 - 200) / (0.925F - 0.675F));
                            }

                            if (outerRadius > bitmapWidth / 2) {
                                if (first2) {
                                    first2 = false;
                                    repeatInnerStartProgress = progress;
                                }
                                innerRadius = (int) (200 + (progress - repeatInnerStartProgress) * (1400 - 200) / (1 - repeatInnerStartProgress));
                            } else {
                                innerRadius = 200;
                            }
                        } else {
                            if (progress < 0.425F) {
                                // First wave: outer radius reaches 1400 at 0.425, and the inner
                                // radius nears 1400 as progress nears 0.5, where the wave ends.
                                outerRadius = (int) (200 + (progress - 0.175F) * (1400 - 200) / (0.425F - 0.175F));
                            }

                            if (outerRadius > bitmapWidth / 2) {
                                if (first2) {
                                    first2 = false;
                                    repeatInnerStartProgress = progress;
                                }
                                innerRadius = (int) (200 + (progress - repeatInnerStartProgress) * (1400 - 200) / (0.5F - repeatInnerStartProgress));
                            } else {
                                innerRadius = 200;
                            }
                        }
                    } else {
                        first2 = true;
                    }
                }

                // Redraws on each frame so onDraw and drawDots pick up the new matrices and radii.
                BeautifullView.this.invalidate();
            }
        });
    }

    /**
     * Cancelling leaves the current matrices and radii as they are.
     */
    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * Returns the ring's inner radius; getmOuterSixRectR returns the outer one.
     */
    public int getSixRectR() {
        return innerRadius;
    }

    public int getmOuterSixRectR() {
        return outerRadius;
    }
}
