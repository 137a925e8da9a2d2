/*
 * Paints with a brush bitmap whose opaque pixels are recolored to the source image's color at the
 * touch point, then rotated, scaled and stamped onto the canvas. startStroke sizes the brush from
 * the stroke width and the matrix scale. moveStroke limits how often stamps are drawn, draws three
 * stamps with time-based offsets, and updates the zoom view. endStroke records a checkpoint and
 * hides the zoom view.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.widget.ImageView;

public class MagnifyingBrush extends StrokeTool2 {

    public Bitmap brushBitmap;          // 映射用的笔刷
    public Bitmap sourceBitmap;        // 被刷的图
    public float lastBrushX, lastBrushY;       // 上一个点的位置

    /**
     * The modulus for the jitter offset: with 70, getTimeOffset returns 0..34.
     */
    public int spacing = 70;        // 多个整数的间隔，
    /**
     * A move longer than this on either axis always draws. Resized on every startStroke.
     */
    public int radius = 70;
    /**
     * Updated on each startStroke and used as the base for the next stroke's scale ratio.
     */
    public int brushWidth = 200;
    public int brushHeight = 200;

    public FloatPoint currentPoint = new FloatPoint();

    public long lastTime = 0;
    /**
     * Minimum milliseconds between draws for moves within the radius.
     */
    public long interval = 500;

    public Matrix brushMatrix = new Matrix();

    public MagnifyingBrush(Bitmap source,
                           Bitmap brush,
                           Canvas canvas,
                           ImageView imageView,
                           Bitmap preview,
                           OperationQueue2 opQueue) {
        super(canvas, imageView, preview, false, opQueue);
        // The stamps are built from this ARGB_8888 copy, not from the bitmap passed in.
        brushBitmap = brush.copy(Bitmap.Config.ARGB_8888, true);
        sourceBitmap = source;
    }

    /**
     * 开始绘画
     *
     * @param pos 绘画路径位置
     */
    @Override
    public void startStroke(FloatPoint pos) {

        // Example: stroke width 50 gives 50*130/100+70 = 135. From the initial 200 the scale is
        // 0.675, so radius 70 becomes 47 (the int cast truncates 47.25).
        int width = getStrokeWidth() * 130 / 100 + 70;

        float scale = (float) width / brushWidth;
        brushWidth = width;
        brushHeight = width;
        radius *= scale;

        float f[] = new float[9];
        getMatrix().getValues(f);

        // Each value is divided by the X scale of getMatrix(). Example: factor 2 turns 135 into 67
        // and radius 47 into 23.
        brushHeight /= f[Matrix.MSCALE_X];
        brushWidth /= f[Matrix.MSCALE_X];
        radius /= f[Matrix.MSCALE_X];

        lastBrushX = pos.x;
        lastBrushY = pos.y;
    }

    /**
     * 更新位置绘画
     *
     * @param pos 绘画路径位置
     */
    @Override
    public void moveStroke(FloatPoint pos, int pointerCount) {
        // Multi-touch moves draw nothing.
        if (pointerCount > 1) {
            return;
        }
        float x = pos.x;
        float y = pos.y;

        //间距
        if (!shouldDraw(Math.abs(x - lastBrushX), Math.abs(y - lastBrushY))) {
            return;
        }

        // Copied before drawing because tintBitmap may clamp the point it is given.
        currentPoint.copyFrom(pos);

        // 每次绘制使用同一个随时间变化的偏移量
        int offset = getTimeOffset();
        drawBrush(canvas, new FloatPoint(lastBrushX + offset, lastBrushY + offset),
                new FloatPoint(currentPoint.x + offset, currentPoint.y + offset), strokePaint);
        offset = getTimeOffset();
        drawBrush(canvas, new FloatPoint(lastBrushX + offset, lastBrushY + offset),
                new FloatPoint(currentPoint.x + offset, currentPoint.y + offset), strokePaint);
        offset = getTimeOffset();
        drawBrush(canvas, new FloatPoint(lastBrushX + offset, lastBrushY + offset),
                new FloatPoint(currentPoint.x + offset, currentPoint.y + offset), strokePaint);

        // Updated only after drawing, so skipped moves add up toward the radius test.
        lastBrushX = x;
        lastBrushY = y;

        if (getZoomView() != null) {
            Matrix matrix = getEditor().getHost().getEffectState().getMainOverlay().getMatrix();
            if (matrix == null) return;
            // The zoom view receives both the bitmap position and its screen mapping through the
            // overlay matrix.
            FloatPoint zoomViewPoint = pos.transform(matrix); // 屏幕坐标转换
            updateZoomRadius(getStrokeWidth());
            getZoomView().showZoomView((int) pos.x, (int) pos.y, matrix, zoomViewPoint);
        }

    }

    /**
     * 停止绘画
     *
     * @param pos 绘画路径位置
     */
    @Override
    public void endStroke(FloatPoint pos, int pointerCount) {
        // Every stroke adds a checkpoint of the bitmap.
        getEditor().addCheckPoint(getBitmap(), false);

        if (getZoomView() != null) {
            getZoomView().hideZoomView(); // 隐藏放大镜
        }
    }

    public Point topLeft = new Point();
    public Point bottomRight = new Point();

    /**
     * 绘制映射笔刷bitmap图
     *
     * @param canvas 画布类
     * @param from 起始点
     * @param to   结束点
     */
    public final void drawBrush(Canvas canvas,
                           FloatPoint from, FloatPoint to,                                                                                                AntiAliasPaint strokePaint) {
        // The rotation's sine and cosine are taken from the x and y of the unit vector built from
        // the two points.
        FloatPoint u = FloatPoint.unitVectorBetween(new FloatPoint(from.x + 1, from.y), to, from);
        brushMatrix.reset();
        brushMatrix.setSinCos(u.x, u.y);

        // Scales both axes by brushHeight over the bitmap width, e.g. 67/200 = 0.335.
        brushMatrix.postScale(brushHeight * 1.f / brushBitmap.getWidth(), brushHeight * 1.f / brushBitmap.getWidth());

        // tintBitmap clamps "to" into the source bounds, so the stamp below is centered on the
        // clamped point.
        Bitmap tintedBrush = tintBitmap(to);

        topLeft.set((int) (to.x - tintedBrush.getWidth() / 2), (int) (to.y - tintedBrush.getHeight() / 2));
        bottomRight.set((int) (to.x + tintedBrush.getWidth() / 2), (int) (to.y + tintedBrush.getHeight() / 2));

        // The stamp's corners are mapped through the image matrix so that only that screen
        // rectangle is invalidated.
        topLeft = FloatPoint.mapPoint(topLeft, imageView.getImageMatrix());
        bottomRight = FloatPoint.mapPoint(bottomRight, imageView.getImageMatrix());

        canvas.drawBitmap(tintedBrush, to.x - tintedBrush.getWidth() / 2, to.y - tintedBrush.getHeight() / 2, strokePaint);

        imageView.invalidate(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);

    }

    // 取决于笔刷的间距
    public final int getTimeOffset () {
        long time = System.currentTimeMillis();
        // Reads as (time % spacing) / 2. Example: 1234567 ms % 70 = 47, and 47/2 = 23.
        return (int) (time % spacing / 2);
    }

    /**
     * 用取样点的颜色给旋转缩放后的笔刷着色
     *
     * @param position 位置
     * @return 着色后的笔刷图
     */
    public final Bitmap tintBitmap(FloatPoint position) {
        // Makes a new bitmap on each call, rotated and scaled by brushMatrix with filtering.
        Bitmap tintedBrush = Bitmap.createBitmap(brushBitmap, 0, 0, brushBitmap.getWidth(),
                brushBitmap.getHeight(), brushMatrix, true);

        int[] pixels = new int[tintedBrush.getWidth() * tintedBrush.getHeight()];
        tintedBrush.getPixels(pixels, 0, tintedBrush.getWidth(), 0, 0, tintedBrush.getWidth(), tintedBrush.getHeight());
        // Clamps the given point in place to a valid pixel, e.g. x = -5 becomes 0 and x = width
        // becomes width-1.
        if (position.x < 0) {
            position.x = 0;
        }
        if (position.x >= sourceBitmap.getWidth()) {
            position.x = sourceBitmap.getWidth() - 1;
        }
        if (position.y < 0) {
            position.y = 0;
        }
        if (position.y >= sourceBitmap.getHeight()) {
            position.y = sourceBitmap.getHeight() - 1;
        }
        int pixel = sourceBitmap.getPixel((int) position.x, (int) position.y);
        for (int i = 0; i < pixels.length; i++) {
            int nowPixel = pixels[i];
            int alpha = Color.alpha(nowPixel); // alpha
            // 透明度为0的像素保持原样，其余替换为取样点的颜色
            if (alpha != 0) {
                // Keeps the brush alpha and takes RGB from the sample: 0x80FFFFFF with 0xFF336699
                // gives 0x80336699.
                pixels[i] = (pixels[i] & 0xff000000) | (pixel & 0xffffff);
            }
        }
        tintedBrush.setPixels(pixels, 0, tintedBrush.getWidth(), 0, 0, tintedBrush.getWidth(), tintedBrush.getHeight());
        return tintedBrush;
    }

    public final boolean shouldDraw(float distanceX, float distanceY) {
        // Crossing the radius draws at once and does not reset lastTime.
        if (distanceX > radius || distanceY > radius) {
            return true;
        }

        // Below the radius, a move with no change on both axes never draws. Other small moves draw
        // at most once per interval.
        if (distanceX == 0 && distanceY == 0) {
            return false;
        }

        long time = System.currentTimeMillis();
        if (time - lastTime >= interval) {
            lastTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

}
