/*
 * Draws a single-thumb seek bar, horizontal or vertical, whose highlighted segment runs from the
 * position of value 0 to the thumb, so it can grow either way from a zero point inside the range.
 * The position is kept as normalizedValue in [0,1]. valueToX/valueToY map it to pixels inset by
 * padding, xToNormalized/yToNormalized map touches back, and normalizedToValue/intToNormalized
 * convert to and from the integer range rangeMin..rangeMax. onTouchEvent drives updateFromTouch
 * and the start/stop tracking callbacks, and invalidate makes onDraw repaint the track or a scaled
 * track bitmap, the step dots and the thumb. initialize must run before measuring or drawing
 * because it loads the thumb bitmaps those steps read.
 */
package cn.garrilix.motu.view;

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
import com.selfie.beautycam.camera.makeup.R;

public class TwoWaysRangeSeekBar extends View {
    public static final int DEFAULT_TRACK_COLOR = Color.argb(0xFF, 0x33, 0xB5, 0xE5);

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public boolean drawTrack = true;
    public RectF trackRect = new RectF();

    public RectF selectedRect = new RectF();
    /**
     * Thumb position as a fraction of the track, kept in [0,1] by applyNormalizedValue; the
     * constructor replaces the 0.5 start through setSelectedValue.
     */
    public double normalizedValue = .5d;
    public boolean notifyWhileDragging = true;
    public OnRangeSeekBarChangeListener listener;
    public Orientation orientation = Orientation.HORIZONTIAL;
    /**
     * Id of the pointer whose coordinates move the thumb; it holds INVALID_POINTER_ID until the
     * first ACTION_DOWN.
     */
    public int activePointerId = INVALID_POINTER_ID;
    public Bitmap thumbPressed;
    public Bitmap thumbNormal;
    public float thumbWidth;
    public float thumbHalfWidth;
    public float thumbHalfHeight;
    /**
     * Inset at both ends of the track. initialize sets it to half the thumb width, so the thumb
     * bitmap stays inside the view at 0 and at 1.
     */
    public float padding;

    public int absoluteMinValue;
    public int absoluteMaxValue;
    /**
     * Double copies of the absolute bounds. Every normalized conversion divides by their
     * difference, and each one returns 0 when the two are equal.
     */
    public double rangeMin;
    public double rangeMax;

    /**
     * A touch grabs the thumb when it is within this distance of the thumb centre: twice the thumb
     * width horizontally and twice its height vertically (see isNearX/isNearY).
     */
    public float touchAreaWidth;
    public float touchAreaHeight;

    public int selectedColor;
    public int trackColor;

    public float trackThickness;
    public float trackThicknessVertical;
    public float stepRadius;
    public int stepCount;
    /**
     * Pixel centres of the step dots. They are filled on the first horizontal onDraw with
     * stepCount > 0 and are never cleared, so they keep the positions of that first layout.
     */
    public ArrayList<Point> stepPoints = new ArrayList<Point>();

    public boolean showIndicator;

    public boolean stepsFixed;
    public boolean allStepsSelected;
    public int unselectedColor;

	/**
	 * Track image drawn instead of the shape track when drawTrack is false; bitmapwidth and
	 * bitmapheight hold half its size.
	 */
	public Bitmap myBitmap;
	public float bitmapwidth;
	public float bitmapheight;
	/**
	 * Placement of myBitmap. The bitmap draw methods build it lazily, and onSizeChanged sets it
	 * back to null so the next draw rebuilds it for the new size.
	 */
	public Matrix matrix;
	/**
	 * Color.WHITE is the int -1, the value onDraw treats as no gradient. Unless both gradient
	 * attributes are given as other colours, the selected segment is filled with selectedColor.
	 */
	public int gradientStartColor = Color.WHITE, gradientEndColor = Color.WHITE;

    //touch drag orientation
    public static enum Orientation {
        HORIZONTIAL, VERTICAL;
    }

    public int touchSlop;
    
    /**
     * Sentinel meaning that no pointer is being tracked yet.
     */
    private final static int INVALID_POINTER_ID = 255;

    /**
     * True between startTracking and stopTracking. ACTION_MOVE uses it to decide whether the touch
     * slop still has to be crossed.
     */
    public boolean dragging;

    public TwoWaysRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TwoWaysRangeSeekBar);

        // If both range attributes read 0, a second pair is tried with 100 as the default upper
        // bound, so an unconfigured bar spans 0..100.
        int min = array.getInt(6, 0);
        int max = array.getInt(12, 0);
        if (min == 0 && max == 0) {
            min = array.getInt(19, 0);
            max = array.getInt(2, 100);
        }
        // The same resource serves as both the normal and the pressed thumb.
        int thumbSrc = array.getResourceId(17, com.selfie.beautycam.camera.makeup.R.drawable.pe_icon_seekbar_thumb_normal);

        selectedColor = array.getColor(7, Color.argb(0, 0, 0, 0));
        if (array.hasValue(14)) {
        	gradientStartColor = array.getColor(14, Color.WHITE);
        }
        if (array.hasValue(5)) {
        	gradientEndColor = array.getColor(5, Color.WHITE);
        }
        // Both thicknesses start from one attribute; initialize later raises each of them to at
        // least 2 px.
        trackThickness = trackThicknessVertical = array.getDimension(8, 0);
        stepRadius = array.getDimension(3, 0);
        stepCount = array.getInteger(16, 0);
        int selectValue = array.getInt(4, 0);
        // A value of 0 selects horizontal; any other value gives vertical.
        setHorizontal(array.getInt(9, 0) == 0);

        // initialize must come before setSelectedValue because it sets rangeMin/rangeMax, which
        // intToNormalized divides by. The listener is still null here, so setting the value
        // notifies nobody.
        initialize(min, max, selectedColor, thumbSrc, thumbSrc);
        setSelectedValue(selectValue);

        trackColor = array.getInteger(0, DEFAULT_TRACK_COLOR);

        int drawTrackMode = array.getInteger(1, 0);
        // Mode 0 draws the track with shapes; any other mode loads the track bitmap from a further
        // resource attribute.
        drawTrack = drawTrackMode == 0;

        unselectedColor = array.getInteger(18, Color.WHITE);
        showIndicator = array.getBoolean(15, false);
        stepsFixed = array.getBoolean(20, false);
        allStepsSelected = array.getBoolean(13, true);

        if (!drawTrack) {
        	int trackResId = array.getResourceId(11, 0);
			myBitmap = BitmapFactory.decodeResource(getResources(), trackResId);
        	// Half sizes are stored because the bitmap draw methods centre the image on the view's
        	// middle line and scale it from these halves.
        	bitmapwidth = myBitmap.getWidth() * 0.5f;
        	bitmapheight = myBitmap.getHeight() * 0.5f;
        }

        array.recycle();
    }

    /**
     * @return The selected value, snapped to the nearest step when steps are set.
     */
    private int getStepSelectedValue() {
        if (stepCount == 0) {
            return normalizedToValue(normalizedValue);
        } else {
            int intosection = -1;
            int dis = Integer.MAX_VALUE;
            for (int i = 0; i < stepPoints.size(); i++) {
                if (Orientation.HORIZONTIAL.equals(orientation)) {
                    if (dis > Math.abs(this.valueToX(normalizedValue) - stepPoints.get(i).x)) {
                        dis = (int) Math.abs(this.valueToX(normalizedValue) - stepPoints.get(i).x);
                        intosection = i;
                    }
                }
            }
            if (intosection != -1 && dis != Integer.MAX_VALUE) {
                int value = (int) (intosection * (1.0d / (stepCount - 1)) * Math.abs(rangeMax - rangeMin));
                normalizedValue = intToNormalized(value);
                invalidate();
                return value;
            } else {
                return normalizedToValue(normalizedValue);
            }
        }

    }

    /**
     * Programmatic path: passing isOnStart=true makes applyNormalizedValue call onValueChanged
     * with fromUser=false.
     */
    private void setNormalizedValue(double v) {
        applyNormalizedValue(v, true);
    }

    /**
     * Keeps parent scroll containers from taking over the gesture once the thumb is being dragged.
     */
    public final void disallowParentIntercept() {
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
    }

    public final void drawHorizontalBitmap(Canvas canvas) {
        canvas.save();
        // the matrix is computed once per view size and reused
        if (matrix == null) {
        	//计算 位置
        	final float top = getHeight() * 0.5f - bitmapheight;
        	// Each end is inset by a quarter of the thumb half-width. top places the bitmap's
        	// centre on the view's middle line, and the vertical scale stays 1.
        	final float tankPaddingLeft = 0.25f * thumbHalfWidth;
        	final float tankPaddingRight =0.25f * thumbHalfWidth;
        	final float dv = 0.5f;
        	
        	final float left = tankPaddingLeft;
        	final float total_width = getWidth() - (left + tankPaddingRight);
        	// Because bitmapwidth is half the image width, this stretches the whole image to
        	// exactly total_width. For example, a 200 px image and total_width 400 give
        	// 0.5*400/100 = 2.
        	final float ratio =  dv *  total_width / bitmapwidth;
        	
            matrix = new Matrix();
            matrix.setScale(ratio, 1);
            // The scale is applied before the translation, so the insets themselves are not
            // scaled.
            matrix.postTranslate(left, top);
        }
        
        canvas.drawBitmap(myBitmap, matrix, paint);
        canvas.restore();
    }

    public final void drawHorizontalThumb(float screenCoord, boolean pressed, Canvas canvas) {
        canvas.save();
        Bitmap buttonToDraw;
        if (pressed) {
            buttonToDraw = thumbPressed;
        } else {
            buttonToDraw = thumbNormal;
        }
        // Centres the thumb bitmap on screenCoord along the track and on the view's middle line
        // across it.
        canvas.drawBitmap(buttonToDraw, screenCoord - thumbHalfWidth, (float) getHeight() * 0.5f - thumbHalfHeight, paint);
        canvas.restore();
    }

    public final void drawVerticalBitmap(Canvas canvas) {
        canvas.save();
        if (matrix == null) {
        	final float tankPaddingLeft = 0.25f * thumbHalfHeight;
        	final float tankPaddingRight =0.25f * thumbHalfHeight;
        	final float dv = 0.5f;
        	
        	final float top = tankPaddingLeft;
        	final float total_height = getHeight() - (top + tankPaddingRight);
        	final float ratio = dv * total_height / bitmapheight;
        	
            matrix = new Matrix();
            // setTranslate followed by preScale scales the image before moving it, as in the
            // horizontal version. Only the height is stretched, and the image is centred across
            // the width.
            matrix.setTranslate(getWidth() * 0.5f - bitmapwidth, top);
            matrix.preScale(1, ratio);
        }
        
        canvas.drawBitmap(myBitmap, matrix, paint);
        canvas.restore();
    }

    public final void drawVerticalThumb(float screenCoord, boolean pressed, Canvas canvas) {
        canvas.save();
        Bitmap buttonToDraw;
        if (pressed) {
            buttonToDraw = thumbPressed;
        } else {
            buttonToDraw = thumbNormal;
        }
        canvas.drawBitmap(buttonToDraw, (float) getWidth() * 0.5f - thumbHalfWidth, screenCoord - thumbHalfHeight, paint);
        canvas.restore();
    }

    /**
     * Tests the touch against the thumb on both axes, horizontal first, and returns null only when
     * the touch is far from it on both. onTouchEvent only checks whether the result is null.
     */
    public final Orientation getTouchedOrientation(float touchX, float touchY) {
        boolean isNearX = isNearX(touchX, normalizedValue);
        boolean isNearY = isNearY(touchY, normalizedValue);
        if (isNearX) {
            return Orientation.HORIZONTIAL;
        } else if (isNearY) {
            return Orientation.VERTICAL;
        }
        return null;
    }

    /**
     * Sets the range and reloads the thumb bitmaps. onMeasure and onDraw read thumbNormal and the
     * thumb sizes, so this must run first. The selectedColor argument overwrites the value the
     * constructor read.
     */
    public final void initialize(int absoluteMinValueInit, int absoluteMaxValueInit, int selectedColor, int imgThumbLow, int imgThumbHigh) {
        this.absoluteMinValue = absoluteMinValueInit;
        this.absoluteMaxValue = absoluteMaxValueInit;

        this.rangeMin = this.absoluteMinValue * 1d;
        this.rangeMax = this.absoluteMaxValue * 1d;

        this.selectedColor = selectedColor;

        this.thumbNormal = BitmapFactory.decodeResource(getResources(), imgThumbLow);
        this.thumbPressed = BitmapFactory.decodeResource(getResources(), imgThumbHigh);
        // All thumb sizes come from thumbNormal; the pressed bitmap is drawn with the same half
        // offsets.
        this.thumbWidth = thumbNormal.getWidth();
        this.thumbHalfWidth = 0.5f * thumbWidth;
        this.thumbHalfHeight = 0.5f * thumbNormal.getHeight();

        this.touchAreaWidth = 2 * thumbWidth;
        this.touchAreaHeight = 4 * this.thumbHalfHeight;

        // The 2 px minimum keeps the rounded track visible when the thickness attribute is missing
        // or 0.
        if (trackThickness < 2)
            trackThickness = 2;

        if (trackThicknessVertical < 2)
            trackThicknessVertical = 2;

        this.padding = thumbHalfWidth;
        
        // make thumb contained in the rect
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
     * Alias for getSelectedValue.
     */
    public int getProgress() {
        return getSelectedValue();
    }
    
    public int getSelectedValue() {
        return normalizedToValue(normalizedValue);
    }

    /**
     * Reads the system touch slop used to detect the start of a drag.
     */
    public final void initTouchSlop() {
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        touchSlop = vc.getScaledTouchSlop();
    }

    public final boolean isNearX(float touchX, double normalizedThumbValue) {
        return Math.abs(touchX - valueToX(normalizedThumbValue)) <= touchAreaWidth;
    }

    public final boolean isNearY(float touchY, double normalizedThumbValue) {
        return Math.abs(touchY - valueToY(normalizedThumbValue)) <= touchAreaHeight;
    }

    public final float valueToX(double normalized) {
        // Maps [0,1] onto [padding, width - padding]. For example, width 300 and padding 20 map
        // 0.5 to 20 + 0.5*260 = 150.
        return (float) (padding + normalized * (getWidth() - padding * 2));
    }

    public final int normalizedToValue(double normalized) {
        // intValue truncates toward zero. For example, range -50..50 and normalized 0.243 give
        // -25.7, which becomes -25.
        return Double.valueOf(this.rangeMin + normalized * (rangeMax - rangeMin)).intValue();
    }

    public final float valueToY(double normalized) {
        // Normalized 0 is at the top. In vertical mode setMax makes the larger value rangeMin, so
        // larger values sit higher.
        return (float) (padding + normalized * (getHeight() - padding * 2));
    }

    public final void handlePointerUp(MotionEvent ev) {
        // Reads from the action's index bits which pointer went up. If it was the active one,
        // tracking moves to pointer 0, or to pointer 1 when pointer 0 left, so the drag continues
        // with the remaining finger.
        int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int pointerId = ev.getPointerId(pointerIndex);

        if (pointerId == activePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;

            lastTouchX = ev.getX(newPointerIndex);
            lastTouchY = ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    /**
     * Position of the active pointer at the last down or pointer change; ACTION_MOVE measures the
     * slop from lastTouchX only.
     */
    public float lastTouchX;
    public float lastTouchY;


    /**
     * onTouchEvent calls this before updateFromTouch, so onStartTrackingTouch reports the value
     * from before the touch moved it.
     */
    public void startTracking() {
        dragging = true;
        if (listener != null) {
            listener.onStartTrackingTouch(this, getSelectedValue());
        }
    }
    @Override
    public synchronized void onDraw(Canvas canvas) {
        if (drawTrack) {
	        if (Orientation.HORIZONTIAL.equals(orientation)) {
	            Logger.info("Nodin", "HORIZONTIAL");
	            // The track spans the padded length and is trackThickness thick, centred across
	            // the view.
	            trackRect.set(padding, (getHeight() - trackThickness) * 0.5f, getWidth() - padding, (getHeight() + trackThickness) * 0.5f);
	        } else {
	            Logger.info("Nodin", "VERTICAL");
	            trackRect.set((getWidth() - trackThicknessVertical) * 0.5f, padding, (getWidth() + trackThicknessVertical) * 0.5f, getHeight() - padding);
	        }
	
	        paint.setColor(trackColor);
	        // The corner radius uses trackThickness in both orientations.
	        canvas.drawRoundRect(trackRect, trackThickness / 2, trackThickness / 2, paint);
	
	        // draw seek bar active range line
	        selectedRect = new RectF(trackRect);
	        if (Orientation.HORIZONTIAL.equals(orientation)) {
	            if(valueToX(absoluteToNormalized(0)) < valueToX(normalizedValue)) {
	            	Logger.debug("View", "thumb: right");
	            	selectedRect.left = valueToX(absoluteToNormalized(0));
	            	selectedRect.right = valueToX(normalizedValue);
	            } else {
	            	Logger.debug("View", "thumb: left");
	            	selectedRect.right = valueToX(absoluteToNormalized(0));
	            	selectedRect.left = valueToX(normalizedValue);
	            }
	        } else {
	            if(valueToY(absoluteToNormalized(0)) > valueToY(normalizedValue)) {
	            	Logger.debug("View", "thumb: right");
	            	selectedRect.bottom = valueToY(absoluteToNormalized(0));
	            	selectedRect.top = valueToY(normalizedValue);
	            } else {
	            	Logger.debug("View", "thumb: left");
	            	selectedRect.top = valueToY(absoluteToNormalized(0));
	            	selectedRect.bottom = valueToY(normalizedValue);
	            }
	        }
	        if (gradientStartColor != -1 && gradientEndColor != -1) {
	        	LinearGradient lg = new LinearGradient(selectedRect.left, selectedRect.top, selectedRect.right, selectedRect.bottom, gradientStartColor, gradientEndColor, Shader.TileMode.MIRROR);
	        	paint.setShader(lg);
	        } else {
	        	paint.setColor(selectedColor);
	        }
	        canvas.drawRoundRect(selectedRect, trackThickness / 2, trackThickness / 2, paint);
	        // Removing the shader lets the indicator, step dots and thumb that follow draw with
	        // plain colours from the shared paint.
	        paint.setShader(null);
	
	        // Marks the zero value with a ring: an outer circle of 3×stepRadius in selectedColor
	        // and an inner circle stepRadius smaller in unselectedColor, placed as valueToX or
	        // valueToY would place 0.
	        if (showIndicator) {
	            float x = (float) getWidth() * 0.5f;
	            float y = (float) getHeight() * 0.5f;
	            if (Orientation.HORIZONTIAL.equals(orientation)) {
	                x = (float) (padding + intToNormalized(0) * trackRect.width());
	            } else {
	                y = (float) (padding + intToNormalized(0) * trackRect.height());
	            }
	
	            float radius = stepRadius * 3;
	            paint.setColor(selectedColor);
	            canvas.drawCircle(x, y, radius, paint);
	            paint.setColor(unselectedColor);
	            canvas.drawCircle(x, y, radius - stepRadius, paint);
	        }
        }else{
        	if(Orientation.HORIZONTIAL.equals(orientation)){
        		drawHorizontalBitmap(canvas);
        	}else{
        		drawVerticalBitmap(canvas);
        	}
        }

        if (stepCount > 0) {
            if (stepPoints.isEmpty()) {
                if (Orientation.HORIZONTIAL.equals(orientation)) {
                    // trackRect is recomputed here because the bitmap branch above does not set
                    // it.
                    trackRect.set(padding, (getHeight() - trackThickness) * 0.5f, getWidth() - padding, (getHeight() + trackThickness) * 0.5f);
                    Point point = new Point();
                    point.x = (int) (getWidth() * 0.5f);
                    point.y = (int) (getHeight() * 0.5f);
                    if (Orientation.HORIZONTIAL.equals(orientation)) {
                        point.x = (int) (padding + intToNormalized(0) * trackRect.width());
                    } else {
                        point.y = (int) (padding + intToNormalized(0) * trackRect.height());
                    }
                    // The spacing is track length/(stepCount-1), truncated to int, and the first
                    // point is at the zero position. For example, a 260 px track with 5 steps
                    // gives 65 px.
                    int stepWidth = (int) ((1d / (stepCount - 1)) * trackRect.width());
                    for (int i = 0; i < stepCount; i++) {
                        Point p = new Point(point);
                        p.x = p.x + (stepWidth * i);
                        stepPoints.add(p);
                    }
                }
            }
            // Dots start at 3×stepRadius; without stepsFixed each later dot is drawn stepRadius
            // larger.
            float radius = stepRadius * 3;
            if (Orientation.HORIZONTIAL.equals(orientation)) {
                for (Point point : stepPoints) {
                    if (allStepsSelected) {
                        paint.setColor(selectedColor);
                    } else if (point.x > valueToX(normalizedValue)) {
                        paint.setColor(unselectedColor);
                    } else {
                        paint.setColor(selectedColor);
                    }
                    canvas.drawCircle(point.x, point.y, radius, paint);
                    if (!stepsFixed)
                        radius += stepRadius * 1;
                }
            }
        }

        paint.setColor(Color.argb(0xFF, 0x0, 0x0, 0x0));
        if (Orientation.HORIZONTIAL.equals(orientation)) {
            // The pressed bitmap is passed in every case.
            drawHorizontalThumb(valueToX(normalizedValue), true, canvas);
        } else {
            drawVerticalThumb(valueToY(normalizedValue), true, canvas);
        }
		Logger.debug("View", "thumb: " +normalizedToValue(normalizedValue));
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        if (Orientation.HORIZONTIAL.equals(orientation)) {
            height = thumbNormal.getHeight();
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED)
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        } else {
            width = thumbNormal.getWidth();
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
            }
            height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        Parcelable superState = bundle.getParcelable("SUPER");
        super.onRestoreInstanceState(superState);

        // Expects the Bundle built by onSaveInstanceState; only the normalized position comes
        // back, and no listener is called.
        normalizedValue = bundle.getDouble("VALUE");
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("VALUE", normalizedValue);
        return bundle;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        matrix = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false so the event goes elsewhere. A down that is not near the
        // thumb falls back to View's default handling; otherwise the rest of the gesture is
        // consumed.
        if (!isEnabled())
            return false;

        int pointerIndex;

        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                // The last pointer in the event becomes the active one.
                activePointerId = event.getPointerId(event.getPointerCount() - 1);
                pointerIndex = event.findPointerIndex(activePointerId);
                lastTouchX = event.getX(pointerIndex);
                lastTouchY = event.getY(pointerIndex);
                if (getTouchedOrientation(lastTouchX, lastTouchY) == null) {
                    return super.onTouchEvent(event);
                } else {
                    setPressed(true);
                    invalidate();
                    startTracking();
                    updateFromTouch(event);
                    disallowParentIntercept();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (orientation != null) {
                    if (dragging) {
                        updateFromTouch(event);
                    } else {
                        // Before a drag starts, only horizontal movement beyond touchSlop starts
                        // it, in vertical mode as well.
                        final float x = event.getX(event.findPointerIndex(activePointerId));
                        if (Math.abs(x - lastTouchX) > touchSlop) {
                            setPressed(true);
                            invalidate();
                            startTracking();
                            updateFromTouch(event);
                            disallowParentIntercept();
                        }
                    }
                    // With notifyWhileDragging set, onValueChanged(fromUser=true) fires on every
                    // move, including moves before the slop is crossed.
                    if (notifyWhileDragging && listener != null) {
                        listener.onValueChanged(this, getSelectedValue(), true);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // A final update applies the release position before onStopTrackingTouch
                    // reports it.
                    updateFromTouch(event);
                    stopTracking();
                    setPressed(false);
                } else {
                    // Touch up when we never crossed the touch slop threshold should
                    // be interpreted as a tap-seek to that location.
                    startTracking();
                    updateFromTouch(event);
                    stopTracking();
                }
                invalidate();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A newly added finger takes over tracking; lastTouchY keeps its earlier value.
                final int index = event.getPointerCount() - 1;
                lastTouchX = event.getX(index);
                activePointerId = event.getPointerId(index);
                invalidate();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(event);
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends the drag without applying the last position.
                if (dragging) {
                    stopTracking();
                    setPressed(false);
                }
                invalidate();
                break;
        }
        return true;
    }

    public void stopTracking() {
        // Clears dragging and then reports the final value through onStopTrackingTouch.
        dragging = false;
        if (listener != null) {
            listener.onStopTrackingTouch(this, getSelectedValue());
        }
    }

    public final double xToNormalized(float x) {
        // Returns 0 when the view is too narrow for the padded track; otherwise the result is
        // clamped to [0,1]. For example, width 300 and padding 20 map x 280 to 260/260 = 1, and x
        // 10 is clamped to 0.
        if ((getWidth() <= padding * 2)) return 0d;
        else {
            return Math.min(1d, Math.max(0d, (x - padding) / (getWidth() - padding * 2)));
        }
    }

    public final double yToNormalized(float y) {
        if ((getHeight() <= padding * 2)) return 0d;
        else {
            return Math.min(1d, Math.max(0d, (y - padding) / (getHeight() - padding * 2)));
        }
    }

    public final void applyNormalizedValue(double normalized, boolean isOnStart) {
        // Clamps to [0,1] and redraws. The listener gets onValueChanged(fromUser=false) only when
        // isOnStart is true, which the programmatic setters pass; touch updates pass false, and
        // onTouchEvent reports them.
        this.normalizedValue = Math.max(0d, Math.min(1d, normalized));

        invalidate();
        if (listener != null && isOnStart)
            listener.onValueChanged(this, getSelectedValue(), false);
    }


    public void setHorizontal(boolean h) {
        if (h) {
            this.orientation = Orientation.HORIZONTIAL;
        } else {
            this.orientation = Orientation.VERTICAL;
        }
    }

    public void setMax(int maxMove) {
        // Horizontal bars get the range 0..maxMove and vertical bars the reverse, maxMove..0, so
        // the larger value sits at the top. initialize reloads the default thumb, replacing any
        // thumb set by attribute. normalizedValue is kept, so the selected value scales with the
        // new range.
        if (Orientation.HORIZONTIAL.equals(orientation)) {
            this.absoluteMaxValue = maxMove;
            this.absoluteMinValue = 0;
        } else {
            this.absoluteMaxValue = 0;
            this.absoluteMinValue = maxMove;
        }
        initialize(this.absoluteMinValue, this.absoluteMaxValue, this.selectedColor, com.selfie.beautycam.camera.makeup.R.drawable.pe_icon_seekbar_thumb_normal, com.selfie.beautycam.camera.makeup.R.drawable.pe_icon_seekbar_thumb_normal);
    }

    public void setNotifyWhileDragging(boolean flag) {
        this.notifyWhileDragging = flag;
    }

    /**
     * Registers given listener callback to notify about changed selected
     * values.
     *
     * @param listener The listener to notify about changed selected values.
     */
    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        setSelectedValue(progress);
    }

    public void setSeekValue(double seekValue) {
        // Takes a value in range units as a double, without the int conversion setSelectedValue
        // uses.
        setNormalizedValue(absoluteToNormalized(seekValue));
    }

    public void setSelectedValue(int selectedValue) {
        // When the range is empty, both branches yield normalized 0. Otherwise, for example, range
        // -50..50 and value 25 give (25+50)/100 = 0.75.
        if (0 == rangeMax - rangeMin) {
            setNormalizedValue(absoluteToNormalized(0d));
        } else {
            setNormalizedValue(intToNormalized(selectedValue));
        }
    }

    public final void updateFromTouch(MotionEvent event) {
        final double normalizedValue;
        // Reads the active pointer on the bar's own axis. The local normalizedValue shadows the
        // field, is already clamped by the conversion, and is stored without a listener call.
        int pointerIndex = event.findPointerIndex(activePointerId);

        if (Orientation.HORIZONTIAL.equals(orientation)) {
            float x = event.getX(pointerIndex);
            normalizedValue = xToNormalized(x);
        } else {
            float y = event.getY(pointerIndex);
            normalizedValue = yToNormalized(y);
        }
        applyNormalizedValue(normalizedValue, false);
    }

    public final double absoluteToNormalized(double absolute) {
        // An empty range maps every input to 0 to avoid dividing by zero. Inputs outside the range
        // give results outside [0,1], which applyNormalizedValue clamps.
        if (0 == rangeMax - rangeMin) {
            return 0;
        }
        return (absolute - rangeMin) / (rangeMax - rangeMin);
    }

    public final double intToNormalized(int absolute) {
        if (0 == rangeMax - rangeMin) {
            return 0;
        }
        return ((1d * absolute - rangeMin) / (rangeMax - rangeMin));
    }

    /**
     * Callback listener interface to notify about changed selected values.
     */
    public static interface OnRangeSeekBarChangeListener {

        /**
         * Called when the thumb/seek value in the {@link TwoWaysRangeSeekBar} widget is
         * about to start being changed.
         *
         * @param bar The SeekBar in which the thumb is about to be moved
         *            by the user.
         * @param progress The current selected value
         */
        public void onStartTrackingTouch(TwoWaysRangeSeekBar bar, int progress);

        /**
         * Notification that the thumb stopped moving
         *
         * @param bar The SeekBar that is finished changing.
         * @param progress The selected value
         */
        public void onStopTrackingTouch(TwoWaysRangeSeekBar bar, int progress);

        /**
         * Called when the thumb/seek value in the {@link TwoWaysRangeSeekBar} widget has
         * been changed.
         *
         * @param bar The SeekBar whose value has changed.
         * @param progress The new selected value
         * @param fromUser Whether the user changed the value via a touch
         *            gesture. This is not affected by programmatic changes
         *            using e.g. {@link TwoWaysRangeSeekBar#setSelectedValue(int)}.
         */
        public void onValueChanged(TwoWaysRangeSeekBar bar, int progress, boolean fromUser);

    }
}
