/*
 * Draws a single-thumb seek bar, horizontal or vertical, whose fill runs from the pixel of value
 * zero to the thumb, so a range that crosses zero fills toward either side. The thumb is stored as
 * a fraction in normalizedValue, and every read and write converts it through the current min and
 * max and through padded pixel offsets. onTouchEvent maps the active pointer to that fraction and
 * reports start, change and stop to an optional listener. onDraw paints shapes or a stretched
 * track bitmap, then optional ticks, then the thumb bitmap. The constructor calls initialize
 * before setting the value, because the conversions need the range and the padding.
 */
package com.zalratec.motionstickerlib.cameraui.common;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

import app.editor.Logger;

public class TwoWaysRangeSeekBar extends View
{
    /**
     * Inset at both ends of the track, set to half the thumb bitmap width in initialize, so a
     * thumb centred at either end still fits inside the view.
     */
    public float padding;
    /**
     * Receives tracking and value callbacks; fromUser is true only for calls made from a move
     * event.
     */
    public static interface OnRangeSeekBarChangeListener{
        void onValueChanged(TwoWaysRangeSeekBar bar, int value, boolean fromUser);

        void onStartTrackingTouch(TwoWaysRangeSeekBar bar, int value);

        void onStopTrackingTouch(TwoWaysRangeSeekBar bar, int value);
    }

    public enum Orientation {
        HORIZONTIAL,
        VERTICAL
    }

    /**
     * Shared by all drawing; onDraw changes its colour before each shape, so no colour carries
     * over from one draw call to the next.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public boolean drawDefault = true;
    /**
     * Integer range set by initialize; the conversions below read the double copies minValue and
     * maxValue, which initialize sets to the same numbers.
     */
    public int absoluteMinValue, absoluteMaxValue;
    public double minValue, maxValue;
    public float thumbHalfWidth;
    public float thumbHalfHeight;
    public float trackWidth;
    public float trackHeight;
    public RectF trackRect = new RectF();
    public RectF thumbRect = new RectF();
    /**
     * Track bitmap transform, built lazily by the draw*Track methods and cleared in onSizeChanged
     * so that it is rebuilt for the new size.
     */
    public Matrix matrix;
    public float halfTrackBitmapWidth;
    public float halfTrackBitmapHeight;
    public Bitmap trackBitmap;
    public Bitmap pressedBitmap;
    public Bitmap normalBitmap;
    /**
     * Thumb position as a fraction of the range, kept within 0 to 1 by updateNormalizedValue; 0.5
     * starts the thumb midway.
     */
    public double normalizedValue = 0.5;
    public float thumbWidth;
    public boolean tracking;
    public float touchX;
    public float touchY;
    /**
     * Replaced with a real pointer id on the first down event, before any lookup uses it.
     */
    public int activePointerId = 0xFF;
    public boolean notifyWhileDragging = true;
    public OnRangeSeekBarChangeListener listener;
    public int touchSlop;
    public static final int DEFAULT_COLOR = Color.argb(0xFF, 0x33, 0xb5, 0xe5);
    public int progressColor;
    public float pointRadius;
    public boolean showThumbHighlight;
    public int tickColor;
    public int primaryColor;
    public int stepCount;
    public boolean hideTicks;
    /**
     * Tick centres in pixels, filled once by onDraw on the first draw that has steps, then reused
     * by later draws.
     */
    public ArrayList<Point> tickPoints = new ArrayList<>();
    public Orientation orientation = Orientation.HORIZONTIAL;

    public boolean allTicksPrimary;

    public TwoWaysRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Prefers the minValue and maxValue attributes, but when both read as zero it falls back
        // to the absolute attributes, which default to 0 and 100.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);

        int angular = 0, progress = 0;

        angular = a.getInt(R.styleable.RangeSeekBar_minValue, 0);
        progress = a.getInt(R.styleable.RangeSeekBar_maxValue, 0);

        if(angular == 0 && progress == 0){
            angular = a.getInt(R.styleable.RangeSeekBar_absoluteMinValue, 0);
            progress = a.getInt(R.styleable.RangeSeekBar_absoluteMaxValue, 100);
        }


        int defaultResId = a.getResourceId(R.styleable.RangeSeekBar_thumbDrawable, R.drawable.seekBarThumb);
        primaryColor = a.getColor(R.styleable.RangeSeekBar_primaryColor, Color.argb(0, 0, 0, 0));

        trackHeight = trackWidth = a.getDimension(R.styleable.RangeSeekBar_trackSize, 0);
        pointRadius = a.getDimension(R.styleable.RangeSeekBar_pointRadius, 0);
        stepCount = a.getInteger(R.styleable.RangeSeekBar_stepCount, 0);

        int invisibleMin = a.getInt(R.styleable.RangeSeekBar_defaultValue, 0);

        // Orientation must be set before initialize and setSelectedValue, and it is read by
        // onMeasure and by every drawing and touch path.
        setHorizontal(a.getInt(R.styleable.RangeSeekBar_orientation, 0) == 0);

        int drawSelf = a.getInteger(R.styleable.RangeSeekBar_drawMode, 0);

        // The same resource is passed for both the normal and the pressed thumb.
        initialize(angular, progress, primaryColor, defaultResId, defaultResId);
        // Runs after initialize so that normalizeProgress sees the range; no listener is set yet,
        // so this call notifies nobody.
        setSelectedValue(invisibleMin);

        progressColor = a.getInteger(R.styleable.RangeSeekBar_progressColor, DEFAULT_COLOR);
        // A drawMode of 0 paints the built-in shapes; any other value paints the trackDrawable
        // bitmap, which is decoded below.
        drawDefault = drawSelf == 0;
        tickColor = a.getInteger(R.styleable.RangeSeekBar_tickColor, Color.WHITE);
        showThumbHighlight = a.getBoolean(R.styleable.RangeSeekBar_showThumbHighlight, false);
        hideTicks = a.getBoolean(R.styleable.RangeSeekBar_hideTicks, false);
        allTicksPrimary = a.getBoolean(R.styleable.RangeSeekBar_allTicksPrimary, true);

        if (!drawDefault) {
            trackBitmap = BitmapFactory.decodeResource(getResources(), a
                    .getResourceId(R.styleable.RangeSeekBar_trackDrawable, 0));
            // Half sizes are cached for the matrix math in drawHorizontalTrack and
            // drawVerticalTrack.
            halfTrackBitmapWidth = trackBitmap.getWidth() * .5f;
            halfTrackBitmapHeight = trackBitmap.getHeight() * .5f;
        }
        a.recycle();
    }

    /**
     * Snaps the thumb to the nearest horizontal tick and returns that step's value. With stepCount
     * 5 over 0..100, tick index 2 gives 2 * 0.25 * 100 = 50. The returned value is not offset by
     * minValue. With no steps, or with no tick found, it returns the plain current value.
     */
    private int getStepSelectedValue() {
        int nearValue = Integer.MAX_VALUE;
        int keepIndex = -1;
        if(stepCount == 0){
            return normalizedToProgress(normalizedValue);
        }
        for(int i = 0; i < tickPoints.size(); i++){
            if(Orientation.HORIZONTIAL.equals(orientation)){
                // Distance in pixels between the thumb centre and this tick; a smaller distance
                // replaces the best candidate found so far.
                if(nearValue > Math.abs(horizontalValueToPixel(normalizedValue) - tickPoints.get(i).x)){
                    nearValue = (int) Math.abs(horizontalValueToPixel(normalizedValue) - tickPoints.get(i).x);
                    keepIndex = i;
                }
            }
        }

        if(keepIndex != -1 && nearValue != Integer.MAX_VALUE) {
            int bestValue = (int) (keepIndex * (1d / (stepCount - 1)) * Math.abs(maxValue - minValue));
            // Moves the thumb to the snapped value directly, without clamping and without a
            // listener call.
            normalizedValue = normalizeProgress(bestValue);
            invalidate();
            return bestValue;
        }
        return normalizedToProgress(normalizedValue);
    }

    private void setNormalizedValue(double normalizedValue) {
        updateNormalizedValue(normalizedValue, true);
    }

    public final void disallowParentIntercept() {
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Draws the track bitmap stretched across the width, leaving an inset of a quarter thumb
     * half-width at each end, and centres it vertically.
     */
    public final void drawHorizontalTrack(Canvas canvas) {
        float dstWidth;
        float translate;
        canvas.save();
        // The matrix is built from the view size at first draw and reused until the size changes.
        if (matrix == null) {
            translate = getHeight() * .5f - halfTrackBitmapHeight;
            dstWidth = thumbHalfWidth * .25f;
            // Scales the bitmap's full width onto the width between the insets; for a width of
            // 400, thumbHalfWidth 40 (inset 10) and a 100 px bitmap, scaleX = 380 * 0.5 / 50 =
            // 3.8.
            float scaleX = (getWidth() - 2 * dstWidth) * 0.5f
                    / halfTrackBitmapWidth;
            matrix = new Matrix();
            matrix.setTranslate(dstWidth, translate);
            matrix.preScale(scaleX, 1);
        }
        canvas.drawBitmap(trackBitmap, matrix, paint);
        canvas.restore();
    }

    /**
     * normalizeValue here is a pixel x for the thumb centre, not a fraction; the bitmap is shifted
     * left by half its width and centred vertically.
     */
    public final void drawHorizontalThumb(float normalizeValue, boolean pressed, Canvas canvas) {
        canvas.save();
        float translate = getHeight()*.5f-thumbHalfHeight;
        canvas.drawBitmap(  pressed?pressedBitmap:normalBitmap, normalizeValue-thumbHalfWidth, translate, paint);
        canvas.restore();
    }

    /**
     * Vertical counterpart of drawHorizontalTrack: centres the bitmap horizontally, insets it by a
     * quarter thumb half-height at top and bottom, and stretches it in y only.
     */
    public final void drawVerticalTrack(Canvas canvas) {
        float dstHeight;
        float translate;
        canvas.save();
        if (matrix == null) {
            dstHeight = getWidth() * .5f - halfTrackBitmapWidth;
            translate = thumbHalfHeight*.25f;
            float scaleDy = (getHeight() - 2 * translate) * 0.5f
                    / halfTrackBitmapHeight;
            matrix = new Matrix();
            matrix.setTranslate(dstHeight, translate);
            matrix.preScale(1, scaleDy);
        }
        canvas.drawBitmap(trackBitmap, matrix, paint);
        canvas.restore();
    }

    /**
     * normalizeValue is the pixel y of the thumb centre; the bitmap is centred horizontally on the
     * view and vertically on that y.
     */
    public final void drawVerticalThumb(float normalizeValue, boolean pressed, Canvas canvas) {
        canvas.save();
        float translate = getWidth()*.5f;
        canvas.drawBitmap( pressed?pressedBitmap:normalBitmap, translate-thumbHalfWidth,normalizeValue-thumbHalfHeight, paint);
        canvas.restore();
    }

    /**
     * Tests the x distance to the horizontal thumb position first, then the y distance to the
     * vertical one, whatever the bar's own orientation is; null means the touch hit neither.
     */
    public final Orientation pickOrientation(float x, float y) {
        boolean horizontalTouched =  isTouchingHorizontalThumb(x, normalizedValue);
        boolean verticalTouched =  isTouchingVerticalThumb(y, normalizedValue);

        if (horizontalTouched) {
            return Orientation.HORIZONTIAL;
        } else if (verticalTouched) {
            return Orientation.VERTICAL;
        } else {
            return null;
        }
    }

    /**
     * Sets both range copies, loads the thumb bitmaps and derives the thumb half sizes and padding
     * from the normal bitmap. It leaves normalizedValue alone, so the thumb keeps its fraction and
     * the selected value follows the new range: 0.5 over 0..200 reads 100.
     */
    public final void initialize(int min, int max, int primaryColor, int normalResId, int pressedResId) {
        absoluteMinValue = min;
        absoluteMaxValue = max;
        minValue = absoluteMinValue * 1d;
        maxValue = absoluteMaxValue * 1d;

        this.primaryColor = primaryColor;

        normalBitmap = BitmapFactory.decodeResource(getResources(),normalResId);
        pressedBitmap = BitmapFactory.decodeResource(getResources(), pressedResId);
        thumbHalfWidth = (thumbWidth = normalBitmap.getWidth()) * .5f;
        thumbHalfHeight = normalBitmap.getHeight()*.5f;

        // Both track sizes start as the same trackSize attribute and are raised to at least 2 px,
        // so the track and its rounded ends stay visible.
        if(trackHeight < 2f){
            trackHeight = 2f;
        }
        if(trackWidth < 2f){
            trackWidth = 2f;
        }

        // Padding is tied to the thumb, so each value-to-pixel conversion changes whenever the
        // thumb bitmap does.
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

    /**
     * Same as getSelectedValue; setProgress mirrors it for writes.
     */
    public int getProgress() {
        return getSelectedValue();
    }

    public int getSelectedValue() {
        return normalizedToProgress(normalizedValue);
    }

    public final void initTouchSlop() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public final boolean isTouchingHorizontalThumb(float x, double normalizedThumbValue) {
        float pixelThumbValue = horizontalValueToPixel(normalizedThumbValue);
        return Math.abs(x - pixelThumbValue) <= thumbHalfWidth;
    }

    public final boolean isTouchingVerticalThumb(float y, double normalizedThumbValue) {
        float pixelThumbValue = verticalValueToPixel(normalizedThumbValue);
        return Math.abs(y - pixelThumbValue) <= thumbHalfHeight;
    }

    /**
     * Maps a fraction onto the padded width: with width 300 and padding 20, 0.5 maps to 20 + 0.5 *
     * 260 = 150.
     */
    public final float horizontalValueToPixel(double normalizedValue) {
        return (float) (padding + normalizedValue * (getWidth() - 2 * padding));
    }

    /**
     * Converts a normalized value into a value for our progress bar
     *
     * @param normalized The normalized value
     * @return The real value
     */
    public final int normalizedToProgress(final double normalized) {
        // intValue truncates toward zero: over 0..100 a fraction of 0.505 gives 50.5, which
        // becomes 50; over -50..50 a fraction of 0.25 gives -25.
        return Double.valueOf(minValue + normalized * (maxValue - minValue)).intValue();
    }

    public final float verticalValueToPixel(double normalizedValue) {
        return (float) (padding + normalizedValue * (getHeight() - 2 * padding));
    }

    /**
     * When the pointer being lifted is the active one, tracking moves to the other of the first
     * two pointers, and its position becomes the new touch origin.
     */
    public final void onSecondaryPointerUp(MotionEvent ev) {

        // Extracts the index of the pointer that went up from the packed action value.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            touchX = ev.getX(newPointerIndex);
            touchY = ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    /**
     * Marks a drag as in progress and reports the value as it was before the touch moves the
     * thumb.
     */
    public void startTracking() {
        tracking = true;
        if (listener != null) {
            listener.onStartTrackingTouch(this, getSelectedValue());
        }
    }

    /**
     * Paints in order: the track, the fill from zero to the thumb, an optional ring at zero,
     * ticks, then the thumb, so the thumb is drawn over everything else.
     */
    @Override
    public synchronized void onDraw(Canvas canvas) {
        if (drawDefault)
        {
            if(Orientation.HORIZONTIAL.equals(orientation)) {
                Logger.logError("TwoWaysRangeSeekBar", "HORIZONTIAL");
                // The track spans the padded width, trackHeight tall and centred vertically; its
                // width equals trackRect.width(), which the tick and highlight math relies on.
                trackRect.set(padding, (getHeight() - trackHeight) * .5f, getWidth() - padding, (getHeight() + trackHeight) * .5f);
            }else{
                Logger.logError("TwoWaysRangeSeekBar", "VERTICAL");
                trackRect.set((getWidth() - trackWidth) * .5f, padding, (getWidth() + trackWidth) * .5f, getHeight()-padding);
            }

            paint.setColor(progressColor);

            canvas.drawRoundRect(trackRect, trackHeight/2, trackHeight/2, paint);

            // The fill starts as a copy of the track, and then only its edges along the main axis
            // are moved to zero and to the thumb.
            thumbRect = new RectF(trackRect);
            if(Orientation.HORIZONTIAL.equals(orientation)) {
                // With a range of -100..100, zero sits at fraction 0.5; a thumb at 0.8 fills
                // rightward from the centre, and a thumb at 0.2 fills leftward to it.
                if(horizontalValueToPixel(normalizeValue(0d)) < horizontalValueToPixel(normalizedValue)){
                    Logger.verbose("View", "thumb: right");
                    thumbRect.left = horizontalValueToPixel(normalizeValue(0d));
                    thumbRect.right = horizontalValueToPixel(normalizedValue);
                }else{
                    Logger.verbose("View", "thumb: left");
                    thumbRect.right = horizontalValueToPixel(normalizeValue(0d));
                    thumbRect.left = horizontalValueToPixel(normalizedValue);
                }
            }else{
                // The fill runs between zero and the thumb, with whichever lies lower set as
                // bottom; after setMax on a vertical bar, zero is at the bottom, so the fill grows
                // upward to the thumb.
                if(verticalValueToPixel(normalizeValue(0d)) > verticalValueToPixel(normalizedValue)){
                    Logger.verbose("View", "thumb: right");
                    thumbRect.bottom = verticalValueToPixel(normalizeValue(0d));
                    thumbRect.top = verticalValueToPixel(normalizedValue);
                }else{
                    Logger.verbose("View", "thumb: left");
                    thumbRect.top = verticalValueToPixel(normalizeValue(0d));
                    thumbRect.bottom = verticalValueToPixel(normalizedValue);
                }
            }

            paint.setColor(primaryColor);
            canvas.drawRoundRect(thumbRect, trackHeight/2, trackHeight/2, paint);
            // Draws a ring at the pixel of value zero: a 3 * pointRadius disc in primaryColor
            // covered by a 2 * pointRadius disc in tickColor, leaving a band pointRadius wide.
            if(showThumbHighlight){
                float cx = getWidth()*.5f;
                float cy = getHeight()*.5f;
                if(Orientation.HORIZONTIAL.equals(orientation))
                {
                    // Equals horizontalValueToPixel of zero, because trackRect spans the width
                    // minus twice the padding.
                    cx = (float) (normalizeProgress(0)*trackRect.width() + padding);
                }else{
                    cy = (float) (normalizeProgress(0)*trackRect.height() + padding);
                }
                float length = pointRadius * 3;

                paint.setColor(primaryColor);
                canvas.drawCircle(cx, cy, length, paint);

                paint.setColor(tickColor);
                canvas.drawCircle(cx, cy, length-pointRadius, paint);
            }
        } else {
            // Bitmap mode skips the fill and the highlight; only the stretched track is drawn
            // before the ticks and thumb.
            if(Orientation.HORIZONTIAL.equals(orientation)) {
                drawHorizontalTrack(canvas);
            }else{
                drawVerticalTrack(canvas);
            }
        }

        if(stepCount > 0){
            // Ticks are computed only for horizontal bars; a vertical bar with steps keeps an
            // empty list and draws no ticks.
            if(tickPoints.isEmpty()){
                if(Orientation.HORIZONTIAL.equals(orientation)) {
                    trackRect.set(padding, (getHeight() - trackHeight) * .5f, getWidth() - padding, (getHeight() + trackHeight) * .5f);
                    Point center = new Point();
                    center.x = (int) (getWidth() * .5f);
                    center.y = (int) (getHeight() * .5f);
                    if(Orientation.HORIZONTIAL.equals(orientation)) {
                        center.x = (int) (normalizeProgress(0) * trackRect.width() + padding);
                    }else{
                        center.y = (int) (normalizeProgress(0) * trackRect.height() + padding);
                    }
                    // Tick spacing is the track width split into stepCount - 1 gaps, truncated to
                    // whole pixels; a 300 px track with 4 steps gives 100 px.
                    double addWidth = ((1/(stepCount - 1d)) * trackRect.width());
                    int jump = (int) addWidth;
                    // Ticks start at the pixel of value zero and step rightward by jump for
                    // stepCount points.
                    for(int i = 0;i<stepCount;i++){
                        Point newPoint = new Point(center);
                        newPoint.x += jump * i;
                        tickPoints.add(newPoint);
                    }
                }
            }

            // The tick radius starts at 3 * pointRadius and, unless hideTicks is set, grows by
            // pointRadius for each later tick: with pointRadius 4 that is 12, 16, 20 and so on.
            float pointLength = pointRadius * 3;

            if(Orientation.HORIZONTIAL.equals(orientation)) {
                for (Point p : tickPoints) {
                    if(allTicksPrimary){
                        paint.setColor(primaryColor);
                    }else {
                        // When not all ticks are primary, ticks to the right of the thumb centre
                        // take tickColor and the rest take primaryColor.
                        if (p.x > horizontalValueToPixel(normalizedValue)) {
                            paint.setColor(tickColor);
                        } else {
                            paint.setColor(primaryColor);
                        }
                    }
                    canvas.drawCircle(p.x, p.y, pointLength, paint);
                    if(!hideTicks) {
                        pointLength += (pointRadius * 1);
                    }
                }
            }
        }

        if(Orientation.HORIZONTIAL.equals(orientation)) {
            paint.setColor(Color.argb(0xFF, 0, 0, 0));
            // Passing true means the thumb is always drawn with pressedBitmap, whatever the touch
            // state.
            drawHorizontalThumb(horizontalValueToPixel(normalizedValue),
                    true, canvas);
        }else{
            paint.setColor(Color.argb(0xFF, 0, 0, 0));
            drawVerticalThumb(verticalValueToPixel(normalizedValue),
                    true, canvas);
        }

        Logger.verbose("View", "thumb: "+normalizedToProgress(normalizedValue));
    }

    /**
     * Sizes the cross axis to the thumb bitmap, capped by the parent's size unless the spec is
     * UNSPECIFIED, and gives the main axis the default View size.
     */
    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        if(Orientation.HORIZONTIAL.equals(orientation)) {
            height = normalBitmap.getHeight();
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        }else{
            width = normalBitmap.getWidth();
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
            }
            height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        }
        setMeasuredDimension(width,height);
    }

    /**
     * Expects the Bundle written by onSaveInstanceState; the value is assigned without clamping,
     * redraw or a listener call.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        final Bundle bundle = (Bundle) state;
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
     * Clearing the matrix makes the next track draw rebuild it from the new width and height.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        matrix = null;
    }

    /**
     * Consumes every event once enabled; a down that misses the thumb is handed to View's default
     * handling, and that result is returned instead.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;

        int pointerIndex;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:

                // On a down there is one pointer, so this is index 0; its id becomes the active
                // pointer for every later lookup.
                pointerIndex = event.getPointerCount() - 1;
                activePointerId = event.getPointerId(pointerIndex);
                pointerIndex = event.findPointerIndex(activePointerId);

                touchX = event.getX(pointerIndex);
                touchY = event.getY(pointerIndex);

                // Only whether the result is null matters here; a hit presses the bar, starts
                // tracking, jumps the thumb to the touch and keeps the parent from stealing the
                // gesture.
                Orientation p = pickOrientation(touchX, touchY);

                if (p==null) {
                    return super.onTouchEvent(event);
                } else {
                    setPressed(true);
                    invalidate();
                    startTracking();
                    updateValueFromTouch(event);
                    disallowParentIntercept();
                }
                break;
            // A newly added pointer takes over as the active pointer, and its x becomes the origin
            // for the slop check.
            case MotionEvent.ACTION_POINTER_DOWN:
                pointerIndex = event.getPointerCount() - 1;
                touchX = event.getX(pointerIndex);
                activePointerId = event.getPointerId(pointerIndex);

                invalidate();
                break;
            // While tracking, the thumb follows the active pointer; otherwise tracking starts only
            // once the x distance from the touch origin exceeds the system touch slop.
            case MotionEvent.ACTION_MOVE:
                if (orientation != null) {
                    if (tracking) {
                        updateValueFromTouch(event);
                    } else {
                        final int touchSlopValue = touchSlop;
                        int findPointerIndex = event.findPointerIndex(activePointerId);
                        final float x = event.getX(findPointerIndex);
                        if (Math.abs(x - touchX) > touchSlopValue) {
                            setPressed(true);
                            invalidate();
                            startTracking();
                            updateValueFromTouch(event);
                            disallowParentIntercept();
                        }
                    }
                    // Sends a fromUser change on every move, including moves before the slop is
                    // crossed, because updateValueFromTouch itself never notifies.
                    if (notifyWhileDragging && listener != null)
                        listener.onValueChanged(this, getSelectedValue(), true);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (tracking) {
                    updateValueFromTouch(event);
                    stopTracking();
                    setPressed(false);
                } else {
                    // A release without a drag still sends a start and stop pair around the final
                    // update.
                    startTracking();
                    updateValueFromTouch(event);
                    stopTracking();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                invalidate();
                break;
            // Ends any drag without moving the thumb, then falls through to the default case,
            // which only breaks.
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    stopTracking();
                    setPressed(false);
                }
                invalidate();
            default:
                break;
        }

        return true;
    }

    public void stopTracking() {
        tracking = false;
        if (listener != null) {
            listener.onStopTrackingTouch(this, getSelectedValue());
        }
    }

    /**
     * Inverse of horizontalValueToPixel, clamped to 0..1; a view no wider than both paddings
     * returns 0 instead of dividing by a zero or negative span.
     */
    public final double horizontalPixelToNormalized(float screenCoord) {
        if (getWidth() <= 2 * padding) {
            return 0d;
        } else {
            double result = (screenCoord - padding) / (getWidth() - 2 * padding);
            return Math.min(1d, Math.max(0d, result));
        }
    }

    public final double verticalPixelToNormalized(float screenCoord) {
        if (getHeight() <= 2 * padding) {
            return 0d;
        } else {
            double result = (screenCoord - padding) / (getHeight() - 2 * padding);
            return Math.min(1d, Math.max(0d, result));
        }
    }

    /**
     * Sets normalized thumbs value
     *
     * @param value       The new normalized value
     * @param primaryThumb whether the listener is notified of the change
     */
    public final void updateNormalizedValue(double value, boolean primaryThumb) {
        // Clamping here means an out-of-range input such as 150 on 0..100 becomes 1.0 and reads
        // back as 100.
        value = Math.max(0d, Math.min(1d, value));
        normalizedValue = value;
        invalidate();
        // Notified changes always report fromUser as false; touch-driven changes come through
        // onTouchEvent instead.
        if (listener != null && primaryThumb) {
            listener.onValueChanged(this, getSelectedValue(), false);
        }
    }

    public void setHorizontal(boolean horizontal) {
        if(horizontal){
            orientation = Orientation.HORIZONTIAL;
        }else{
            orientation = Orientation.VERTICAL;
        }
    }

    /**
     * Resets the range to run from zero to max and reloads the default thumb drawable; the thumb
     * keeps its fraction, so the selected value rescales.
     */
    public void setMax(int max){
          if(Orientation.HORIZONTIAL.equals(orientation)) {
            absoluteMaxValue = max;
            absoluteMinValue = 0;
        }else{
            // vertical bars run from max at the top down to zero
            absoluteMaxValue = 0;
            absoluteMinValue = max;
        }
        // Runs initialize again, which also re-reads the touch slop and resets the padding from
        // the default thumb.
        initialize(absoluteMinValue,absoluteMaxValue,primaryColor,
                R.drawable.seekBarThumb,R.drawable.seekBarThumb);
    }

    public void setNotifyWhileDragging(boolean flag) {
        notifyWhileDragging = flag;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(int val) {
        setSelectedValue(val);
    }

    /**
     * Takes a value in range units as a double, so a fraction between integers is kept rather than
     * truncated.
     */
    public void setSeekValue(double value) {
        setNormalizedValue(normalizeValue(value));
    }

    /**
     * A zero-width range pins the thumb at fraction 0; any other value is normalized and then
     * clamped by updateNormalizedValue.
     */
    public void setSelectedValue(int val) {
        if (0 == (maxValue - minValue)) {
            setNormalizedValue(0d);
        } else {
            setNormalizedValue(normalizeProgress(val));
        }
    }

    /**
     * Reads x or y by orientation from the active pointer, and updates without a listener call.
     */
    public final void updateValueFromTouch(MotionEvent event) {
        int pointerIndex = event.findPointerIndex(activePointerId);
        double value;
        if(Orientation.HORIZONTIAL.equals(orientation)) {
            value = horizontalPixelToNormalized(event.getX(pointerIndex));
        } else{
            value = verticalPixelToNormalized(event.getY(pointerIndex));
        }
        updateNormalizedValue(value, false);
    }

    /**
     * Inverse of normalizedToProgress for a double input; a zero-width range maps everything to 0.
     */
    public final double normalizeValue(double value) {
        return 0 == (maxValue - minValue)?0d:(value - minValue) / (maxValue - minValue);
    }

    /**
     * With the reversed vertical range from setMax(M), where min is M and max is 0, value M maps
     * to 0 (top) and value 0 maps to (0 - M) / (0 - M) = 1 (bottom).
     */
    public final double normalizeProgress(int progress) {
        return 0 == (maxValue - minValue)?0d:(progress * 1d - minValue) / (maxValue - minValue);
    }
}
