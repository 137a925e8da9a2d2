/*
 * Draws a collage progress grid: an outline of two, three or four cells, chosen by collageMode,
 * with the cell for the current step and all earlier cells filled. layoutSegments turns the
 * content size, collageMode and ratio into a bounding rectangle plus one cell's width and height.
 * It runs from both configure and onSizeChanged, so the geometry follows whichever of the two
 * happens last. onDraw draws only after both have happened, and setProcess moves the highlighted
 * step and redraws.
 */
package com.zalratec.motionstickerlib.cameraui.framemode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.editor.MotionSticker;
import cn.garrilix.lib.utils.DisplayUtils;

public class CollageProcessView extends View {
    /**
     * Outline width of 2 dp. Half of it is used to inset the fills so they sit inside the stroke,
     * which Paint draws centered on the rectangle edge.
     */
    public static final float STROKE_WIDTH = DisplayUtils.dpToPx(2);
    public static final float HALF_STROKE_WIDTH = 0.5F * STROKE_WIDTH;
    /**
     * Cell width divided by cell height; 1.0 unless ratio mode 43 sets it to 0.75.
     */
    public float ratio = 1.0F;
    public int collageMode;
    public int ratioMode;
    /**
     * Index of the highlighted cell; cells with a lower index count as done.
     */
    public int step;
    public float rectLeft = 0.0F;
    public float rectTop = 0.0F;
    public float rectRight = 0.0F;
    public float rectBottom = 0.0F;
    /**
     * horizontalGap and verticalGap hold one cell's width and height, and neighbouring cells are
     * offset by these amounts.
     */
    public float horizontalGap;
    public float verticalGap;
    public int contentWidth;
    public int contentHeight;
    public Paint strokePaint;
    public Paint currentFillPaint;
    public Paint doneFillPaint;
    /**
     * onDraw needs both flags, so nothing is drawn until the view has a size and configure has
     * run.
     */
    public boolean sized = false;
    public boolean configured = false;

    public CollageProcessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void setCollageMode(int mode) {
        this.collageMode = mode;
    }

    private void setRatioMode(int mode) {
        ratioMode = mode;
        // Any other mode value keeps the previous ratio.
        if (mode == 11) {
            ratio = 1.0F;
        } else if (mode == 43) {
            ratio = 0.75F;
        }

    }

    private void setTotalSteps(int cnt) {
        // Restarts the progress at the first cell; the count itself is not kept.
        step = 0;
    }

    public final void drawSegments(Canvas canvas, RectF[] rects) {
        // Cells are drawn from last to first, so earlier cells are painted over later ones where
        // outlines meet. A step past the last cell fills every cell with doneFillPaint, and a
        // negative step fills none.
        for (int i = rects.length - 1; i >= 0; i--) {
            RectF rectF = rects[i];
            canvas.drawRect(rectF, strokePaint);
            if (i == step) {
                drawCell(canvas, rectF, currentFillPaint);
            } else if (i < step) {
                drawCell(canvas, rectF, doneFillPaint);
            }

        }

    }

    public final void drawTwoRows(Canvas canvas) {
        RectF[] segments = new RectF[2];
        float segHeight = verticalGap;
        float segTop = rectTop;
        // The top cell ends one cell height above the bottom, and the second starts one height
        // below the top, so the two split the rectangle evenly.
        float segBottom = rectBottom - segHeight;
        segments[0] = new RectF(rectLeft, segTop, rectRight, segBottom);
        segTop = rectTop + verticalGap;
        segBottom = rectBottom;
        segments[1] = new RectF(rectLeft, segTop, rectRight, segBottom);
        drawSegments(canvas, segments);
    }

    public final void drawTwoColumns(Canvas canvas) {
        RectF[] segments = new RectF[2];
        float segLeft = rectLeft;
        float segWidth = horizontalGap;
        float segRight = rectRight - segWidth;
        segments[0] = new RectF(segLeft, rectTop, segRight, rectBottom);
        segLeft = rectLeft + horizontalGap;
        segRight = rectRight;
        segments[1] = new RectF(segLeft, rectTop, segRight, rectBottom);
        drawSegments(canvas, segments);
    }

    public final void drawThreeRows(Canvas canvas) {
        RectF[] segments = new RectF[3];
        float segTop = rectTop;
        float segHeight = verticalGap;
        // Each row is one cell height; for example, top 0 and height 198 give rows 0–198, 198–396
        // and 396–594.
        float segBottom = rectBottom - segHeight * 2.0F;
        segments[0] = new RectF(rectLeft, segTop, rectRight, segBottom);
        segTop = rectTop + verticalGap;
        segBottom = rectBottom - verticalGap;
        segments[1] = new RectF(rectLeft, segTop, rectRight, segBottom);
        segTop = rectTop + 2.0F * verticalGap;
        segBottom = rectBottom;
        segments[2] = new RectF(rectLeft, segTop, rectRight, segBottom);
        drawSegments(canvas, segments);
    }

    public final void drawFourCells(Canvas canvas) {
        RectF[] segments = new RectF[4];
        // The order is top-left, top-right, bottom-left, bottom-right, which is the order in which
        // the step fills them.
        segments[0] = new RectF(rectLeft, rectTop, rectRight - horizontalGap, rectBottom - verticalGap);
        segments[1] = new RectF(rectLeft + horizontalGap, rectTop, rectRight, rectBottom - verticalGap);
        segments[2] = new RectF(rectLeft, rectTop + verticalGap, rectRight - horizontalGap, rectBottom);
        segments[3] = new RectF(rectLeft + horizontalGap, rectTop + verticalGap, rectRight, rectBottom);
        drawSegments(canvas, segments);
    }

    public final void drawCell(Canvas canvas, RectF seg, Paint paint) {
        float left = seg.left + HALF_STROKE_WIDTH;
        float top = seg.top + HALF_STROKE_WIDTH;
        float right = seg.right - HALF_STROKE_WIDTH;
        float bottom = seg.bottom - HALF_STROKE_WIDTH;
        canvas.drawRect(left, top, right, bottom, paint);
    }

    public final void initPaints() {
        strokePaint = new Paint();
        strokePaint.setColor(0xCCFFFFFF);
        strokePaint.setStrokeWidth(STROKE_WIDTH);
        strokePaint.setStyle(Paint.Style.STROKE);

        doneFillPaint = new Paint();
        doneFillPaint.setColor(0x80FFFFFF);
        doneFillPaint.setStyle(Paint.Style.FILL);

        currentFillPaint = new Paint();
        currentFillPaint.setColor(0xB3AD58D1);
        currentFillPaint.setStyle(Paint.Style.FILL);
    }

    public void configure(int collageMode, int ratioMode, int totalSteps) {
        setCollageMode(collageMode);
        setRatioMode(ratioMode);
        setTotalSteps(totalSteps);
        configured = true;

        layoutSegments();
    }

    public final void layoutSegments() {
        switch (collageMode) {
            case 21:
                // Example with contentWidth 500, contentHeight 600 and ratio 0.75: each cell is
                // 225 by 300, and the rectangle spans x 137.5 to 362.5 and y 0 to 600, centered
                // horizontally.
                verticalGap = contentHeight * 0.5F;
                horizontalGap = ratio * verticalGap;
                rectLeft = (contentWidth - horizontalGap) * 0.5F;
                rectTop = 0.0F;
                rectRight = rectLeft + horizontalGap;
                rectBottom = rectTop + 2.0F * verticalGap;
                break;

            case 22:
                horizontalGap = contentWidth * 0.5F;
                // Here the width sets the size and the ratio gives the height; with width 500 and
                // ratio 0.75, each cell is 250 by about 333.3, centered vertically.
                verticalGap = horizontalGap / ratio;
                rectLeft = (contentWidth - 2.0F * horizontalGap) * 0.5F;
                rectTop = (contentHeight - verticalGap) * 0.5F;
                rectRight = rectLeft + 2.0F * horizontalGap;
                rectBottom = rectTop + verticalGap;
                break;

            case 31:
                // Three rows at 0.33 each fill 99% of the content height, starting at the top.
                verticalGap = contentHeight * 0.33F;
                horizontalGap = ratio * verticalGap;
                rectLeft = (contentWidth - horizontalGap) * 0.5F;
                rectTop = 0.0F;
                rectRight = rectLeft + horizontalGap;
                rectBottom = rectTop + 3.0F * verticalGap;
                break;

            case 41:
                verticalGap = contentHeight * 0.5F;
                horizontalGap = ratio * verticalGap;
                rectLeft = (contentWidth - 2.0F * horizontalGap) * 0.5F;
                rectTop = 0.0F;
                rectRight = rectLeft + 2.0F * horizontalGap;
                rectBottom = rectTop + 2.0F * verticalGap;
                break;
        }

        // The geometry is computed in content coordinates; shifting it by the left and top padding
        // places it inside the padded area.
        rectLeft += (float) getPaddingLeft();
        rectTop += (float) getPaddingTop();
        rectRight += (float) getPaddingLeft();
        rectBottom += (float) getPaddingTop();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if ((sized) && (configured)) {
            switch (collageMode) {
                case 21:
                    drawTwoRows(canvas);
                    break;

                case 22:
                    drawTwoColumns(canvas);
                    break;

                case 31:
                    drawThreeRows(canvas);
                    break;

                case 41:
                    drawFourCells(canvas);
                    break;
            }

        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        sized = true;
        // The content size excludes padding, matching the coordinates layoutSegments works in.
        contentWidth = w - getPaddingLeft() - getPaddingRight();
        contentHeight = h - getPaddingTop() - getPaddingBottom();
        layoutSegments();
    }

    public void setProcess(int step) {
        // Only a redraw is needed, because the rectangle geometry does not depend on step.
        this.step = step;
        invalidate();
    }
}
