/*
 * Draws a row of page dots and marks the current page with a filled circle or a rounded rectangle.
 * In the two-argument constructor, sizes, colours and count come from styled attributes; paints
 * are built in onLayout, and onMeasure sizes the view to fit indicatorNum dots with a gap before
 * each and after the last. setIndicatorNum requests a layout and setPage redraws, while the other
 * setters only store their value.
 */
package cn.garrilix.motu.filterdetail.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.editor.StyleableIds;

public class PhotoFilterViewIndicator extends View {

	// 指示灯的数量
	private int indicatorNum = 1;
	
	/**
	 * Gap in pixels before each dot and after the last.
	 */
	private int divider=10;
	
	/**
	 * 页面指示灯的半径, 非当前页的灯为实心圆
	 */
	private int pageCircleRadius=5;
	
	/**
	 * 当前页为圆时，fillCircleRadius 为半径
	 * 矩形，fillRoundRetRx 为圆角的半径，fillRetHeight 为矩形高度
	 */
	private int fillCircleRadius=5;
	
	private int fillRetWidth=10;
	
	/**
	 * Kept at twice pageCircleRadius by the constructor and by setPageCircleRadius.
	 */
	private int fillRetHeight=2*pageCircleRadius;
	
	private int fillRoundRetRx=2;
	
	private int fillRoundRetRy=2;

	/**
	 * 0, circle
	 * 1, roundRect
	 */
	private int fillType=0;
			
	private int pageCircleColor=Color.LTGRAY;

	private Paint pageCirclePaint;
	
	private int fillCircleColor = Color.BLACK;


	private Paint fillCirclePaint;



	private int page = 0;
	RectF pageRect;

	
	public PhotoFilterViewIndicator(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public PhotoFilterViewIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				StyleableIds.photoFilterViewIndicatorAttrs);
		// The numbers index into the attribute array; dimensions are truncated to whole pixels.
		pageCircleColor = ta.getColor(8, Color.LTGRAY);
		fillCircleColor = ta.getColor(0, Color.BLACK);

		indicatorNum = ta.getInt(7, 1);
		fillType = ta.getInt(5, 0);
		
		pageCircleRadius = (int) ta.getDimension(9, 5);
		fillCircleRadius = (int) ta.getDimension(1, 5);
		divider = (int) ta.getDimension(6, 10);
		fillRetWidth = (int) ta.getDimension(2, 10);
		fillRoundRetRx = (int) ta.getDimension(3, 2);
		fillRoundRetRy = (int) ta.getDimension(4, 2);
		// Recomputed after the radius is read, so the rectangle is as tall as a dot.
		fillRetHeight =2*pageCircleRadius;
		
		ta.recycle();
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Paints are rebuilt from the colour fields on every layout pass, so a changed colour
		// shows only after the next layout.
		pageCirclePaint = new Paint();
		pageCirclePaint.setColor(pageCircleColor);
		pageCirclePaint.setStyle(Paint.Style.FILL);
		pageCirclePaint.setAntiAlias(true);
		
		fillCirclePaint = new Paint();
		fillCirclePaint.setColor(fillCircleColor);
		fillCirclePaint.setStyle(Paint.Style.FILL);
		fillCirclePaint.setAntiAlias(true);

		pageRect = new RectF();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < indicatorNum; i++) {
			// Example: radius 5 and divider 10 give centres at 15, 35 and 55.
			int cx=pageCircleRadius*2*i+pageCircleRadius+divider*(i+1);
			// The row sits at y equal to fillCircleRadius, centred in the height from onMeasure
			// when the two radii are equal.
			int cy=fillCircleRadius;
			
			if (i == page) {
				switch (fillType) {
				case 0:
					canvas.drawCircle(cx, cy, fillCircleRadius, fillCirclePaint);
					break;
		        case 1:
		        	// The rectangle is centred on the dot's position.
		        	pageRect.set(cx-fillRetWidth/2.0f, cy-fillRetHeight/2.0f,cx+fillRetWidth/2.0f, cy+fillRetHeight/2.0f);
		        	canvas.drawRoundRect(pageRect, 1.0f* fillRoundRetRx, 1.0f*fillRoundRetRy, fillCirclePaint);
				    break;	
				}
			} else {
				canvas.drawCircle(cx, cy, pageCircleRadius, pageCirclePaint);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 算出参数
		int r=pageCircleRadius*indicatorNum;
		// Example: 3 dots of radius 5 with divider 10 give 30 + 40 = 70 px wide and 10 px tall,
		// ending one divider past the last dot.
		int side = r*2+divider*(indicatorNum+1);
		setMeasuredDimension(side, 2*pageCircleRadius);
	}

	public void setIndicatorNum(int indicatorNum) {
		this.indicatorNum = indicatorNum;
		// A layout is needed because the measured width depends on the count.
		requestLayout();
	}

	public void setPage(int page) {
		this.page = page;
		// Only a redraw: the size does not depend on the current page.
		invalidate();
	}
	
	public int getDivider() {
		return divider;
	}

	public void setDivider(int divider) {
		this.divider = divider;
	}

	public int getFillCircleRadius() {
		return fillCircleRadius;
	}

	public void setFillCircleRadius(int fillCircleRadius) {
		this.fillCircleRadius = fillCircleRadius;
	}

	public int getFillRetWidth() {
		return fillRetWidth;
	}

	public void setFillRetWidth(int fillRetWidth) {
		this.fillRetWidth = fillRetWidth;
	}

	public int getFillRetHeight() {
		return fillRetHeight;
	}

	public void setFillRetHeight(int fillRetHeight) {
		this.fillRetHeight = fillRetHeight;
	}

	public int getFillRoundRetRx() {
		return fillRoundRetRx;
	}

	public void setFillRoundRetRx(int fillRoundRetRx) {
		this.fillRoundRetRx = fillRoundRetRx;
	}

	public int getFillRoundRetRy() {
		return fillRoundRetRy;
	}

	public void setFillRoundRetRy(int fillRoundRetRy) {
		this.fillRoundRetRy = fillRoundRetRy;
	}

	public int getFillType() {
		return fillType;
	}

	public void setFillType(int fillType) {
		this.fillType = fillType;
	}

	public int getIndicatorNum() {
		return indicatorNum;
	}

	public int getPageCircleColor() {
		return pageCircleColor;
	}

	public void setPageCircleColor(int pageCircleColor) {
		this.pageCircleColor = pageCircleColor;
	}

	public Paint getPageCirclePaint() {
		return pageCirclePaint;
	}

	public void setPageCirclePaint(Paint pageCirclePaint) {
		this.pageCirclePaint = pageCirclePaint;
	}

	public int getFillCircleColor() {
		return fillCircleColor;
	}

	public void setFillCircleColor(int fillCircleColor) {
		this.fillCircleColor = fillCircleColor;
	}

	public Paint getFillCirclePaint() {
		return fillCirclePaint;
	}

	public void setFillCirclePaint(Paint fillCirclePaint) {
		this.fillCirclePaint = fillCirclePaint;
	}

	public void setPageCircleRadius(int pageCircleRadius) {
		this.pageCircleRadius = pageCircleRadius;
		// Keeps the rectangle height tied to the dot size.
		this.fillRetHeight=pageCircleRadius*2;
	}

	public int getPageCircleRadius() {
		return pageCircleRadius;
	}


}
