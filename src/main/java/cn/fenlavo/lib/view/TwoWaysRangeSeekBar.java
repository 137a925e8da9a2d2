/*
 * Draws a single-thumb seek bar, horizontal or vertical, whose filled segment runs from the pixel
 * of value zero to the thumb, so a range spanning negative and positive values fills in either
 * direction. The only stored position is normalizedValue in [0, 1]. The converters map it to
 * pixels, inset by padding at each end, and to integer values between minValue and maxValue. Touch
 * events move the thumb through moveThumb and setNormalizedValueAndNotify, while the listener
 * hears when tracking starts and stops and each value change, flagged as from the user or not.
 * init must run before any value is set, because every conversion reads the minValue and maxValue
 * it assigns.
 */
package cn.fenlavo.lib.view;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

import app.editor.Logger;

/**
 * All state is held in public fields that the draw, measure and touch code read directly, so a
 * changed field such as padding or orientation takes effect on the next layout or draw.
 */
public class TwoWaysRangeSeekBar extends View {

    /**
     * Names the bar's axis and is also the result of getPressedOrientation, where HORIZONTIAL
     * means the touch was near the thumb along x and VERTICAL means near it along y.
     */
    public enum Orientation {
        HORIZONTIAL, VERTICAL
    }

    public static final int DEFAULT_COLOR = Color.argb(0xFF, 0x33, 0xb5, 0xe5);
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public boolean roundRectTrack = true; // if this set false,the track will
    // visual as bitmap
    public RectF trackRect = new RectF();
    public RectF thumbRect = new RectF();
    /**
     * Maps sliderBitmap onto the view when the track is a bitmap; the bitmap draw methods build it
     * lazily, and onSizeChanged sets it back to null so it is rebuilt for the new size.
     */
    public Matrix bitmapMatrix;

    // Bitmap needs do translate and scale,
    // so the matrix is created once and reused between draws
    public double normalizedValue = 0.5; // normalized value
    /**
     * Double copies of the absolute range used by every conversion; minValue may exceed maxValue,
     * as setMax arranges for a vertical bar.
     */
    public double minValue;
    public double maxValue;
    /**
     * Also serves as the top and bottom inset of a vertical bar; init sets it to half the thumb
     * width.
     */
    public float padding; // Left and Right padding
    public int absoluteMaxValue;
    public int absoluteMinValue;
    public boolean notifyWhileDragging = true;
    public OnRangeSeekBarChangeListener listener;

    public Bitmap leftThumbBitmap;
    public Bitmap rightThumbBitmap;
    public Bitmap sliderBitmap;

    /**
     * Id of the pointer that drives the thumb; every down and pointer-down event replaces it, so
     * the initial 255 matters only before the first touch.
     */
    public int activePointerId = 255;
    public int selectedColor;
    public int trackColor;
    public int unselectedColor;
    public boolean showThumbRing;
    public boolean fixedStepRadius;
    public float trackWidth;
    public float trackHeight;
    public float thumbWidth;
    public float thumbHalfHeight;
    public float thumbHalfWidth;
    public float bitmapHalfWidth;
    public float bitmapHalfHeight;
    /**
     * Hit distances from the thumb center, set in init: X is twice the thumb width and Y is twice
     * the thumb height.
     */
    public float touchToleranceX;
    public float touchToleranceY;
    /**
     * Last position of the active pointer; the move handler compares x against it to decide when a
     * drag begins.
     */
    public float lastTouchX;
    public float lastTouchY;
    public int touchSlop;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; it decides whether a move or up
     * event is treated as a drag or a tap.
     */
    public boolean dragging;
    public Orientation orientation = Orientation.HORIZONTIAL;

    /**
     * Centers of the step dots, built once on the first draw with stepCount above zero and only
     * for a horizontal bar; getStepSelectedValue searches this list for the nearest dot.
     */
    public ArrayList<Point> stepPoints = new ArrayList<Point>();
    public float stepRadius;
    public int stepCount;
    public boolean allStepsSelectedColor;

    /**
     * -1 marks a gradient color as unset, and the gradient is used only when both colors are set;
     * opaque white packs to -1 as an ARGB int, so white reads as unset.
     */
    public int gradientStartColor = -1;
    public int gradientEndColor = -1;

    public TwoWaysRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.TwoWaysRangeSeekBar);
        int minProgress = typedArray.getInt(R.styleable.TwoWaysRangeSeekBar_minValue, 0);
        int maxProgress = typedArray.getInt(R.styleable.TwoWaysRangeSeekBar_maxValue, 0);
        // The rangeMin and rangeMax attributes, defaulting to 0 and 100, are read only when
        // minValue and maxValue are both zero, so a 0..0 range cannot be requested through the
        // first pair.
        if (minProgress == 0 && maxProgress == 0) {
            minProgress = typedArray.getInt(R.styleable.TwoWaysRangeSeekBar_rangeMin, 0);
            maxProgress = typedArray.getInt(R.styleable.TwoWaysRangeSeekBar_rangeMax, 100);
        }
        boolean horizontal = typedArray.getInt(R.styleable.TwoWaysRangeSeekBar_orientation, 0) == 0;
        int thumbResId = typedArray.getResourceId(R.styleable.TwoWaysRangeSeekBar_thumb,
                R.drawable.seek_thumb);
        selectedColor = typedArray
                .getColor(R.styleable.TwoWaysRangeSeekBar_selectedColor, Color.argb(0x00, 0x00,
                        0x00, 0x00));
        if (typedArray.hasValue(R.styleable.TwoWaysRangeSeekBar_gradientStartColor)) {
            gradientStartColor = typedArray.getColor(R.styleable.TwoWaysRangeSeekBar_gradientStartColor, -1);
        }
        if (typedArray.hasValue(R.styleable.TwoWaysRangeSeekBar_gradientEndColor)) {
            gradientEndColor = typedArray.getColor(R.styleable.TwoWaysRangeSeekBar_gradientEndColor, -1);
        }
        trackWidth = typedArray.getDimension(R.styleable.TwoWaysRangeSeekBar_trackWidth, 0);
        // A single attribute sets the track thickness for both axes; init raises either value to 2
        // px if it is smaller.
        trackHeight = trackWidth;
        stepRadius = typedArray.getDimension(R.styleable.TwoWaysRangeSeekBar_stepRadius, 0);
        stepCount = typedArray.getInteger(R.styleable.TwoWaysRangeSeekBar_stepCount, 0);
        int progress = typedArray.getInt(R.styleable.TwoWaysRangeSeekBar_progress, 0);

        // Orientation is set first, then init, then the progress, because setSelectedValue
        // converts through the range that init assigns.
        setHorizontal(horizontal);

        int trackShape = typedArray.getInteger(R.styleable.TwoWaysRangeSeekBar_trackShape,
                0);
        // Both thumbs use the same resource here; init also derives padding and hit tolerances
        // from that bitmap.
        init(minProgress, maxProgress, selectedColor, thumbResId, thumbResId);
        // Progress is an absolute value in the range, e.g. 25 in 0..100 gives normalizedValue
        // 0.25; the listener is still null at this point, so nothing is notified.
        setSelectedValue(progress);
        // default track color
        trackColor = typedArray.getInteger(R.styleable.TwoWaysRangeSeekBar_trackColor,
                DEFAULT_COLOR);
        // Shape 0 selects the rounded-rectangle track; any other value uses the bitmap decoded
        // below.
        roundRectTrack = trackShape == 0;

        unselectedColor = typedArray.getInteger(R.styleable.TwoWaysRangeSeekBar_unselectedColor,
                Color.WHITE);
        showThumbRing = typedArray.getBoolean(R.styleable.TwoWaysRangeSeekBar_showThumbRing,
                false);
        fixedStepRadius = typedArray.getBoolean(R.styleable.TwoWaysRangeSeekBar_fixedStepRadius,
                false);

        allStepsSelectedColor = typedArray.getBoolean(R.styleable.TwoWaysRangeSeekBar_allStepsSelectedColor,
                true);

        // The half sizes of the track bitmap let the bitmap draw methods center it on the cross
        // axis.
        if (!roundRectTrack) {
            sliderBitmap = BitmapFactory.decodeResource(getResources(),
                    typedArray.getResourceId(R.styleable.TwoWaysRangeSeekBar_trackBitmap,
                            0));
            bitmapHalfWidth = 0.5f * sliderBitmap.getWidth();
            bitmapHalfHeight = 0.5f * sliderBitmap.getHeight();
        }

        setClickable(true);
        typedArray.recycle();
    }

    /**
     * Tests the touch x against the thumb's x position first, and only if that fails the touch y
     * against its y position, both taken from the same normalizedValue. The result does not depend
     * on the bar's orientation, and null means neither axis was within tolerance.
     */
    public final Orientation getPressedOrientation(float mov_x, float mov_y) {
        boolean isThumbOne = false;
        boolean isThumbVertical = false;
        if (isNearThumbHorizontal(mov_x, normalizedValue)) {
            isThumbOne = true;
        } else if (isNearThumbVertical(mov_y, normalizedValue)) {
            isThumbVertical = true;
        }
        return isThumbOne ? Orientation.HORIZONTIAL : isThumbVertical ? Orientation.VERTICAL : null;
    }

    /**
     * Snaps the thumb to the dot nearest in x and returns that step's value, also storing the
     * snapped position and redrawing. With no steps or no dots it returns the plain value.
     * Example: range 0..100, stepCount 5, nearest dot index 2 gives (int)(2 × 0.25 × 100) = 50 and
     * then normalizedValue 0.5. The step value is scaled from the range width and is not offset by
     * minValue.
     */
    private int getStepSelectedValue() {
        if (stepCount == 0)
            return normalizedToValue(normalizedValue);
        int close_i = -1;
        int xx = Integer.MAX_VALUE;
        for (int i = 0; i < stepPoints.size(); i++) {
            if (Orientation.HORIZONTIAL.equals(orientation)) {
                if (xx > Math.abs(normalizedToX(normalizedValue)
                        - stepPoints.get(i).x)) {
                    xx = (int) Math.abs(normalizedToX(normalizedValue)
                            - stepPoints.get(i).x);
                    close_i = i;
                }
            }
        }
        if (close_i != -1 && xx != Integer.MAX_VALUE) {
            int selvalue = (int) (1.0 * close_i * (1.0 / (stepCount - 1))
                    * Math.abs(maxValue - minValue));
            normalizedValue = indexToNormalized(selvalue);
            invalidate();
            return selvalue;
        } else
            return normalizedToValue(normalizedValue);
    }

    /**
     * Sets the range and decodes the thumb bitmaps, then derives the half sizes, hit tolerances
     * and padding from the left thumb alone. Called by the constructor and by setMax. It leaves
     * normalizedValue untouched, so the value shown follows the new range.
     */
    public final void init(final int absoluteMinValue, final int absoluteMaxValue,
                      final int selectedColor, final int leftThumbResId, final int rightThumbResId) {
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        minValue = 1.0 * absoluteMinValue;
        maxValue = 1.0 * absoluteMaxValue;

        this.selectedColor = selectedColor;

        leftThumbBitmap = BitmapFactory.decodeResource(getResources(), leftThumbResId);
        rightThumbBitmap = BitmapFactory.decodeResource(getResources(), rightThumbResId);
        thumbWidth = leftThumbBitmap.getWidth();
        thumbHalfWidth = 0.5f * thumbWidth;
        thumbHalfHeight = 0.5f * leftThumbBitmap.getHeight();

        touchToleranceX = 2.0f * thumbWidth;
        touchToleranceY = 4.0f * thumbHalfHeight;

        if (trackHeight < 2.0f)
            trackHeight = 2.0f;
        if (trackWidth < 2.0f)
            trackWidth = 2.0f;
        // Magic Padding
        padding = thumbHalfWidth;
        setFocusable(true);
        setFocusableInTouchMode(true);
        initTouchSlop();

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    public int getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    public int getAbsoluteMinValue() {
        return absoluteMinValue;
    }

    public int getProgress() {
        return getSelectedValue();
    }

    /**
     * Converts through normalizedToValue, which drops the fraction, e.g. 0.333 in 0..100 gives 33.
     */
    public int getSelectedValue() {
        return (normalizedToValue(normalizedValue));
    }

    public final void initTouchSlop() {
        final ViewConfiguration configuration = ViewConfiguration
                .get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * True when the touch lies within touchToleranceX of the thumb's center column; the vertical
     * test below uses touchToleranceY the same way.
     */
    public final boolean isNearThumbHorizontal(final float touchX,
            final double normValue) {
        return Math.abs(touchX - normalizedToX(normValue)) <= touchToleranceX;
    }

    public final boolean isNearThumbVertical(final float touchY,
            final double normValue) {
        return Math.abs(touchY - normalizedToY(normValue)) <= touchToleranceY;
    }

    /**
     * Converts a normalized value to a horizontal pixel position.
     * 
     * @param normalizedVisual
     *            the normalized value
     * @return pixel position
     */
    public final float normalizedToX(final double normalizedVisual) {
        // Example: width 300, padding 20 and value 0.5 give 20 + 0.5 × 260 = 150, so 0 and 1 land
        // on the thumb centers at the two inset ends.
        return (float) (padding + normalizedVisual
                * (getWidth() - 2.0f * padding));
    }

    /**
     * Converts a normalized value to a Value in the given seekbar range.
     * 
     * @param normalizedVisual
     *            the normalized value
     * @return value in UI range
     */
    public final int normalizedToValue(double normalizedVisual) {
        // intValue truncates toward zero: in -50..50, value 0.255 gives -24.5, which becomes -24.
        return Double.valueOf(minValue + normalizedVisual
                * (maxValue - minValue)).intValue();
    }

    /**
     * Converts a normalized value to a vertical pixel position.
     * 
     * @param normalizedVisual
     *            the normalized value
     * @return pixel position
     */
    public final float normalizedToY(final double normalizedVisual) {
        // Pixel y grows downward, so normalized 0 sits at the top inset.
        return (float) (padding + normalizedVisual
                * (getHeight() - 2.0f * padding));
    }

    /**
     * When the active pointer lifts, the other of the first two pointers takes over and its
     * position becomes the new reference; lifting any other pointer changes nothing here.
     */
    public final void onSecondaryPointerUp(final MotionEvent ev) {
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastTouchX = ev.getX(newPointerIndex);
            lastTouchY = ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    /**
     * dragging is set before the callback, so the listener already sees the drag as started.
     */
    public void onStartTrackingTouch() {
        dragging = true;
        if (listener != null) {
            listener.onStartTrackingTouch(this, getSelectedValue());
        }
    }

    /**
     * Draws the track, the filled segment, the optional ring, the step dots and finally the thumb,
     * in that order, so each layer covers the one drawn before it.
     */
    @Override
    public synchronized void onDraw(final Canvas canvas) {
        if (roundRectTrack) {
            // draw seekbar track
            if (Orientation.HORIZONTIAL.equals(orientation)) {
                Logger.info("Tobrin", "HORIZONTIAL");
                // The track is centered on the cross axis and inset by padding along the main
                // axis, so its ends line up with the thumb centers at 0 and 1.
                trackRect.set(padding, 0.5f * (getHeight() - trackHeight),
                        getWidth() - padding, 0.5f
                                * (getHeight() + trackHeight));
            } else {
                Logger.info("Tobrin", "VERTICAL");
                trackRect.set(
                        0.5f * (getWidth() - trackWidth),
                        padding,
                        0.5f * (getWidth() + trackWidth),
                        getHeight() - padding);
            }

            paint.setColor(trackColor);
            canvas.drawRoundRect(trackRect, trackHeight / 2, trackHeight / 2, paint);

            // draw selected track
            thumbRect = new RectF(trackRect);
            if (Orientation.HORIZONTIAL.equals(orientation)) {
                // Picks which end is the zero side so that left stays smaller than right whichever
                // way the thumb moved.
                if (normalizedToX(valueToNormalized(0)) < normalizedToX(normalizedValue)) {
                    Logger.debug("View", "thumb: right");
                    thumbRect.left = normalizedToX(valueToNormalized(0));
                    thumbRect.right = normalizedToX(normalizedValue);
                } else {
                    Logger.debug("View", "thumb: left");
                    thumbRect.right = normalizedToX(valueToNormalized(0));
                    thumbRect.left = normalizedToX(normalizedValue);
                }
            } else {
                // Pixel y grows downward, so the larger coordinate becomes bottom.
                if (normalizedToY(valueToNormalized(0)) > normalizedToY(normalizedValue)) {
                    Logger.debug("View", "thumb: right");
                    thumbRect.bottom = normalizedToY(valueToNormalized(0));
                    thumbRect.top = normalizedToY(normalizedValue);
                } else {
                    Logger.debug("View", "thumb: left");
                    thumbRect.top = normalizedToY(valueToNormalized(0));
                    thumbRect.bottom = normalizedToY(normalizedValue);
                }
            }

            if (gradientStartColor != -1 && gradientEndColor != -1) {
                // The gradient spans only the filled rectangle, so its colors stretch with the
                // fill; the shader is cleared after this draw so later plain-color draws are not
                // tinted.
                LinearGradient shader = new LinearGradient(thumbRect.left, thumbRect.top, thumbRect.right, thumbRect.bottom,
                        gradientStartColor, gradientEndColor, Shader.TileMode.MIRROR);
                paint.setShader(shader);
            } else {
                paint.setColor(selectedColor);
            }

            canvas.drawRoundRect(thumbRect, trackHeight / 2, trackHeight / 2, paint);
            paint.setShader(null);
            // The ring sits at the pixel of value zero: an outer disc of radius 3 × stepRadius in
            // selectedColor, with an inner disc of 2 × stepRadius in unselectedColor drawn on top.
            if (showThumbRing) {
                float cx = 0.5f * getWidth();
                float cy = 0.5f * getHeight();

                if (Orientation.HORIZONTIAL.equals(orientation)) {
                    // indexToNormalized(0) times the inset track length plus padding gives the
                    // same pixel as normalizedToX for value zero.
                    cx = (float) (indexToNormalized(0)
                            * trackRect.width() + padding);
                } else {
                    cy = (float) (indexToNormalized(0)
                            * trackRect.height() + padding);
                }
                float radius = stepRadius * 3.0f;

                paint.setColor(selectedColor);
                canvas.drawCircle(cx, cy, radius, paint);
                paint.setColor(unselectedColor);
                canvas.drawCircle(cx, cy, radius - stepRadius, paint);
            }
        } else {
            // A bitmap track gets no filled segment; only the stretched bitmap is drawn, then the
            // dots and thumb below.
            if (Orientation.HORIZONTIAL.equals(orientation))
                drawHorizontalBitmap(canvas);
            else
                drawVerticalBitmap(canvas);
        }

        if (stepCount > 0) {
            // Dots are computed once and kept; onSizeChanged clears only the matrix, so the list
            // keeps the positions from the draw that built it.
            if (stepPoints.isEmpty()) {
                // step points are only laid out for a horizontal bar
                if (Orientation.HORIZONTIAL.equals(orientation)) {
                    // trackRect is set again here because the bitmap track path never fills it.
                    trackRect.set(padding, 0.5f
                            * (getHeight() - trackHeight), getWidth()
                            - padding, 0.5f * (getHeight() + trackHeight));
                    Point p = new Point();
                    p.x = (int) (0.5f * getWidth());
                    p.y = (int) (0.5f * getHeight());
                    if (Orientation.HORIZONTIAL.equals(orientation)) {
                        // The first dot sits at the pixel of value zero, not at the left end of
                        // the track.
                        p.x = (int) (indexToNormalized(0) * trackRect
                                .width() + padding);
                    } else {
                        p.y = (int) (indexToNormalized(0) * trackRect
                                .height() + padding);
                    }
                    // Spacing is the track length over stepCount - 1, truncated to whole pixels;
                    // e.g. length 260 with 5 steps gives 65, placing dots at the zero pixel plus
                    // 0, 65, 130, 195 and 260.
                    double stepEachWidth = (1.0 / (stepCount - 1));
                    int stepSize = (int) (stepEachWidth * trackRect.width());
                    for (int i = 0; i < stepCount; i++) {
                        final Point step_p = new Point(p);
                        step_p.x += stepSize * i;
                        stepPoints.add(step_p);
                    }
                }
            }

            // Without fixedStepRadius, each next dot grows by stepRadius, giving radii 3r, 4r, 5r
            // and so on from left to right.
            float radius = stepRadius * 3.0f;
            if (Orientation.HORIZONTIAL.equals(orientation)) {
                for (Point p : stepPoints) {
                    if (allStepsSelectedColor) {
                        paint.setColor(selectedColor);
                    } else {
                        // With allStepsSelectedColor off, dots to the right of the thumb center
                        // take unselectedColor and the rest take selectedColor.
                        if (p.x > normalizedToX(normalizedValue)) {
                            paint.setColor(unselectedColor);
                        } else {
                            paint.setColor(selectedColor);
                        }
                    }
                    canvas.drawCircle(p.x, p.y, radius, paint);
                    if (!fixedStepRadius)
                        radius = (float) (radius + 1.0 * stepRadius);
                }
            }
        }
        // Opaque black, with no shader left set, so the thumb bitmap is drawn at full opacity.
        paint.setColor(Color.argb(0xFF, 0, 0, 0));

        // Passing selected as true means rightThumbBitmap is the one drawn.
        if (Orientation.HORIZONTIAL.equals(orientation))
            drawThumbHorizontal(normalizedToX(normalizedValue), true, canvas);
        else
            drawThumbVertical(normalizedToY(normalizedValue), true, canvas);
        Logger.debug("View", "thumb: " + normalizedToValue(normalizedValue));
    }

    public final void drawHorizontalBitmap(Canvas canvas) {
        canvas.save();
        // dy centers the bitmap vertically; it is recomputed on each draw but used only when the
        // matrix is built.
        float dy = 0.5f * getHeight() - bitmapHalfHeight;
        // The matrix is built once per view size and is shared by both orientations, so a later
        // orientation change keeps the first scale. preScale scales the bitmap before the offset
        // is applied, so the offset stays unscaled. Example: width 300, thumbHalfWidth 20, bitmap
        // 100 wide gives dx 5 and scale (300-10)/100 = 2.9.
        if (bitmapMatrix == null) {
            float dx = 0.25f * thumbHalfWidth;
            float scale_x = 0.5f * (getWidth() - 2.0f * dx)
                    / bitmapHalfWidth;
            bitmapMatrix = new Matrix();
            bitmapMatrix.setTranslate(dx, dy);
            bitmapMatrix.preScale(scale_x, 1.0f);
        }
        canvas.drawBitmap(sliderBitmap, bitmapMatrix, paint);
        canvas.restore();
    }

    /**
     * Centers the thumb bitmap on screenCoord along x and on the view's middle along y.
     */
    public final void drawThumbHorizontal(final float screenCoord,
            final boolean selected, final Canvas canvas) {
        canvas.save();
        Bitmap buttonToDraw = selected ? rightThumbBitmap : leftThumbBitmap;
        canvas.drawBitmap(buttonToDraw, screenCoord - thumbHalfWidth, 0.5f
                * getHeight() - thumbHalfHeight, paint);
        canvas.restore();
    }

    /**
     * Mirrors the horizontal case: dx centers the bitmap across the width, dy is a quarter of the
     * thumb half height, and the y scale stretches the bitmap over height minus 2 × dy. Example:
     * height 400, thumbHalfHeight 20 and a 100 px bitmap give dy 5 and scale 3.9.
     */
    public final void drawVerticalBitmap(Canvas canvas) {
        canvas.save();
        float dx = 0.5f * getWidth() - bitmapHalfWidth;
        if (bitmapMatrix == null) {
            float dy = 0.25f * thumbHalfHeight;
            float scale_y = 0.5f * (getHeight() - 2.0f * dy)
                    / bitmapHalfHeight;
            bitmapMatrix = new Matrix();
            bitmapMatrix.setTranslate(dx, dy);
            bitmapMatrix.preScale(1.0f, scale_y);
        }
        canvas.drawBitmap(sliderBitmap, bitmapMatrix, paint);
        canvas.restore();
    }

    /**
     * Centers the thumb horizontally in the view and on screenCoord along y.
     */
    public final void drawThumbVertical(final float screenCoord,
            final boolean selected, final Canvas canvas) {
        canvas.save();
        Bitmap buttonToDraw = selected ? rightThumbBitmap : leftThumbBitmap;
        canvas.drawBitmap(buttonToDraw, 0.5f * getWidth() - thumbHalfWidth,
                screenCoord - thumbHalfHeight, paint);
        canvas.restore();
    }

    /**
     * The cross-axis size is the thumb bitmap's size, capped by the parent's limit unless the spec
     * is UNSPECIFIED; the main axis takes the default size from the spec.
     */
    @Override
    public synchronized void onMeasure(final int widthMeasureSpec,
            final int heightMeasureSpec) {
        int width;
        int height;
        if (Orientation.HORIZONTIAL.equals(orientation)) {
            height = leftThumbBitmap.getHeight();
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED)
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            width = getDefaultSize(getSuggestedMinimumWidth(),widthMeasureSpec);
        } else {
            width = leftThumbBitmap.getWidth();
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED)
                width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
            height = getDefaultSize(getSuggestedMinimumHeight(),heightMeasureSpec);
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Dropping the matrix makes the next bitmap draw rebuild it for the new size.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bitmapMatrix = null;
    }

    /**
     * Expects the Bundle that onSaveInstanceState writes; only the normalized position is
     * restored, not the range or orientation.
     */
    @Override
    public void onRestoreInstanceState(final Parcelable parcel) {
        final Bundle bundle = (Bundle) parcel;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        normalizedValue = bundle.getDouble("VALUE");
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("VALUE", normalizedValue);
        return bundle;
    }

    /**
     * Returns true for every action, so the view keeps receiving the gesture even when the down
     * event missed the thumb.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // The newest pointer becomes the active one.
            activePointerId = event.getPointerId(event.getPointerCount() - 1);
            final int downPointerIndex = event.findPointerIndex(activePointerId);
            lastTouchX = event.getX(downPointerIndex);
            lastTouchY = event.getY(downPointerIndex);

            Orientation oent = getPressedOrientation(lastTouchX, lastTouchY);
            // A down away from the thumb on both axes starts no drag, but a later move past the
            // touch slop, or the up event, can still move the thumb.
            if (oent == null)
                return true;

            setPressed(true);
            invalidate();
            onStartTrackingTouch();
            moveThumb(event);
            disallowParentIntercept();
            break;

        case MotionEvent.ACTION_MOVE:
            if (orientation == null)
                break;
            if (dragging) {
                moveThumb(event);
            } else {
                final int pointerIndex = event.findPointerIndex(activePointerId);
                final float x = event.getX(pointerIndex);
                // Only horizontal travel counts toward the touch slop, for either orientation.
                if (Math.abs(x - lastTouchX) > touchSlop) {
                    setPressed(true);
                    invalidate();
                    onStartTrackingTouch();
                    moveThumb(event);
                    disallowParentIntercept();
                }
            }
            // Runs on every move, dragging or not, and is the only path that reports fromUser
            // true, since moveThumb passes notify as false.
            if (notifyWhileDragging && listener != null) {
                listener.onValuesChanged(this, getSelectedValue(), true);
            }
            break;

        case MotionEvent.ACTION_UP:
            // A finished drag takes one last position; otherwise the gesture counts as a tap, and
            // the thumb jumps to the lift point through a full start, move and stop sequence.
            if (dragging) {
                moveThumb(event);
                onStopTrackingTouch();
                setPressed(false);
            } else {
                onStartTrackingTouch();
                moveThumb(event);
                onStopTrackingTouch();
            }
            invalidate();
            break;

        case MotionEvent.ACTION_POINTER_DOWN: {
            // Makes the newest pointer active and updates only lastTouchX.
            final int index = event.getPointerCount() - 1;
            lastTouchX = event.getX(index);
            activePointerId = event.getPointerId(index);
            invalidate();
            break;
        }
        case MotionEvent.ACTION_POINTER_UP:
            onSecondaryPointerUp(event);
            invalidate();
            break;

        // Cancel ends tracking without moving the thumb.
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                onStopTrackingTouch();
                setPressed(false);
            }
            invalidate();
            break;
        }
        return true;
    }

    public void onStopTrackingTouch() {
        dragging = false;
        if (listener != null) {
            listener.onStopTrackingTouch(this, getSelectedValue());
        }
    }

    /**
     * Keeps scrolling parents from taking over the gesture once the thumb is being moved.
     */
    public final void disallowParentIntercept() {
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Converts a pixel position to a Value-normalized position.
     * 
     * @param screenCoord
     *            The pixel position in 2D screen space in which to map the
     *            Value.
     * @return The normalized value.
     */
    public final double xToNormalized(final float screenCoord) {
        // A width no wider than both paddings, such as 0 before layout, maps every touch to 0.
        // Example: width 300, padding 20 and x 85 give 65 / 260 = 0.25; touches beyond the ends
        // clamp to 0 or 1.
        final int width = getWidth();
        if (width <= 2.0f * padding)
            return 0.0d;
        else {
            final double result = (screenCoord - padding)
                    / (width - 2.0f * padding);
            return Math.min(1.0f, Math.max(0.0f, result));
        }
    }

    /**
     * Same mapping on the vertical axis, so the top inset maps to 0.
     */
    public final double yToNormalized(final float screenCoord) {
        final int height = getHeight();
        if (height <= 2.0f * padding)
            return 0.0d;
        else {
            final double result = (screenCoord - padding)
                    / (height - 2.0f * padding);
            return Math.min(1.0f, Math.max(0.0f, result));
        }
    }

    private void setNormalizedValue(double value) {
        setNormalizedValueAndNotify(value, true);
    }

    /**
     * Clamps to [0, 1] before storing, so out-of-range input pins the thumb to an end; the
     * listener hears fromUser false, and only when notify is true.
     */
    public final void setNormalizedValueAndNotify(double value, boolean notify) {
        this.normalizedValue = Math.max(0, Math.min(1, value));
        invalidate();
        if (listener != null && notify) {
            listener.onValuesChanged(this, getSelectedValue(), false);
        }
    }

    public void setHorizontal(boolean horizontal) {
        if (horizontal)
            orientation = Orientation.HORIZONTIAL;
        else
            orientation = Orientation.VERTICAL;
    }

    /**
     * A horizontal bar gets range 0..max; a vertical one gets max..0, so its top (normalized 0)
     * reads max and its bottom reads 0. Example: max 100 on a vertical bar at 0.25 reads 100 +
     * 0.25 × (0 − 100) = 75. init reloads the default thumb, replacing any custom one, and keeps
     * normalizedValue.
     */
    public void setMax(int max) {
        if (Orientation.HORIZONTIAL.equals(orientation)) {
            absoluteMaxValue = max;
            absoluteMinValue = 0;
        } else {
            absoluteMaxValue = 0;
            absoluteMinValue = max;
        }
        init(absoluteMinValue, absoluteMaxValue, selectedColor,
                R.drawable.seek_thumb, R.drawable.seek_thumb);
    }

    public void setNotifyWhileDragging(boolean flag) {
        notifyWhileDragging = flag;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        setSelectedValue(progress);
    }

    /**
     * Takes an absolute value in the range, e.g. 12.5 in 0..50 gives 0.25, and notifies the
     * listener.
     */
    public void setSeekValue(double value) {
        final double valueToNormalized = valueToNormalized(value);
        setNormalizedValue(valueToNormalized);
    }

    /**
     * Set the selected step position,changes and listeners will be notified
     * 
     * @param progress
     *            seekbar progress
     */
    public void setSelectedValue(int progress) {
        // Example: 30 in 0..100 gives 0.3, while 150 gives 1.5, which setNormalizedValueAndNotify
        // clamps to 1.
        double selectValue = indexToNormalized(progress);
        // an empty range maps every value to zero
        if (0d == (maxValue - minValue))
            setNormalizedValue(0d);
        else
            setNormalizedValue(selectValue);
    }

    /**
     * Reads the active pointer's coordinate on the bar's own axis and stores it without notifying
     * the listener.
     */
    public final void moveThumb(final MotionEvent ev) {
        int index = ev.findPointerIndex(activePointerId);
        setNormalizedValueAndNotify(Orientation.HORIZONTIAL.equals(orientation) ? xToNormalized(ev
                .getX(index)) : yToNormalized(ev.getY(index)),false);
    }

    /**
     * Inverse of normalizedToValue, without clamping: in -50..50, 25 gives 0.75. An empty range
     * returns 0 instead of dividing by zero.
     */
    public final double valueToNormalized(double selectedValue) {
        if (0.0 == maxValue - minValue)
            return 0.0;
        return (selectedValue - minValue) / (maxValue - minValue);
    }

    /**
     * Same mapping for an int, e.g. 0 in -100..100 gives 0.5, which is where onDraw anchors the
     * fill, the ring and the dots.
     */
    public final double indexToNormalized(int selectIndex) {
        if (0.0 == maxValue - minValue)
            return 0.0;
        return (1.0 * selectIndex - minValue) / (maxValue - minValue);
    }

    /**
     * This interface notifies units of changes of this seekbar.
     */
    public interface OnRangeSeekBarChangeListener {
        /**
         * fromUser is true when the call comes from move events and false when it comes from the
         * setters; value is the truncated int from getSelectedValue.
         */
        public void onValuesChanged(TwoWaysRangeSeekBar bar, int value,
                boolean fromUser);

        /**
         * Start and stop bracket each touch gesture, taps included, and carry the value at that
         * moment.
         */
        public void onStartTrackingTouch(TwoWaysRangeSeekBar bar, int value);

        public void onStopTrackingTouch(TwoWaysRangeSeekBar bar, int value);
    }

}
