/*
 * Paints a smudge stroke by stamping a rotated, scaled copy of the stamp bitmap whose opaque
 * pixels take the source image's colour under the finger. startStroke sizes the stamp and the move
 * threshold from the stroke width and the matrix scale. continueStroke draws three jittered stamps
 * whenever shouldStamp allows, and endStroke saves an undo checkpoint and ends the renderer's
 * touch.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.widget.ImageView;

/**
 * 涂抹工具，实现手指拖动涂抹效果。
 * 通过笔移动、时间抖动和描边宽度计算，在画布上绘制图案化印章。
 */
public class SmudgeTool extends StrokeRenderer {
    public Bitmap brushBitmap;
    public Bitmap sourceBitmap;
    public static int defaultSize = 70;
    /**
     * Starts at 70 from defaultSize and is rescaled by each startStroke; shouldStamp compares
     * per-axis movement against it.
     */
    public int moveThreshold = defaultSize;
    public int size = 200;
    public int scaledSize = 200;
    public Vec2 pathPoint = new Vec2();

    public float lastX;
    public float lastY;
    public long lastStampTime = 0;
    public Matrix stampMatrix = new Matrix();

    public Point dirtyMin = new Point();
    public Point dirtyMax = new Point();

    /**
     * 构造函数，初始化涂抹工具参数。
     */
    public SmudgeTool(Bitmap source, Bitmap stampSource, Canvas canvas,
                      ImageView editor, Bitmap brushBitmap, UndoRedoQueue undoQueue) {
        super(canvas, editor, brushBitmap, false, undoQueue);
        // Stamps use a mutable ARGB_8888 copy of stampSource. The brushBitmap argument only goes to
        // the superclass.
        this.brushBitmap = stampSource.copy(Bitmap.Config.ARGB_8888, true);
        sourceBitmap = source;
    }

    @Override
    public void startStroke(Vec2 first) {
        // 根据描边宽度调整间距
        int sizeNew = getStrokeWidth() * 130 / 100 + 70;
        float ratio = ((float) sizeNew) / ((float) size);
        size = sizeNew;
        scaledSize = size;
        moveThreshold *= ratio;


        float[] v = new float[9];
        // v[0] is MSCALE_X of getMatrix(); at a scale of 2, scaledSize, size and moveThreshold
        // become 67, 67 and 23. size keeps this divided value, which becomes the next stroke's
        // ratio denominator.
        getMatrix().getValues(v);
        scaledSize /= v[0];
        size /= v[0];
        moveThreshold /= v[0];

        lastX = first.x;
        lastY = first.y;
    }

    @Override
    public void continueStroke(Vec2 currentPoint, int pointerCount) {
        if (pointerCount > 1) {
            return;
        }
        float x = currentPoint.x;
        float y = currentPoint.y;
        // lastX and lastY move only when a stamp is drawn. Small moves therefore add up until one
        // axis exceeds moveThreshold or the time rule fires.
        if (shouldStamp(Math.abs(x - lastX), Math.abs(y - lastY))) {
            pathPoint.copyFrom(currentPoint);
            AntiAliasPaint3 paint = brushPaint;
            // Each stamp is shifted by one jitter value on both axes at both ends. Calls within
            // the same millisecond give equal offsets.
            int timeJitter = getTimeJitter();
            drawStamp(canvas, new Vec2(lastX + (float) timeJitter, lastY + (float) timeJitter), new Vec2(pathPoint.x + (float) timeJitter, pathPoint.y + (float) timeJitter), paint);
            int timeJitter2 = getTimeJitter();
            drawStamp(canvas, new Vec2(lastX + (float) timeJitter2, lastY + (float) timeJitter2), new Vec2(pathPoint.x + (float) timeJitter2, pathPoint.y + (float) timeJitter2), paint);
            int timeJitter3 = getTimeJitter();
            drawStamp(canvas, new Vec2(lastX + (float) timeJitter3, lastY + (float) timeJitter3), new Vec2(pathPoint.x + (float) timeJitter3, pathPoint.y + (float) timeJitter3), paint);
            lastX = x;
            lastY = y;
            if (getRenderer() != null) {


                // Without a ground image matrix, the method returns before the brush size update
                // and the renderer call.
                Matrix m = getHost().getOwner().getEditorSession().getGroundImage().getImageMatrix();
                if (m == null) return;
                Vec2 p = currentPoint.mapBy(m);
                updateBrushSize(getStrokeWidth());
                getRenderer().onTouch((int) currentPoint.x, (int) currentPoint.y, m, p);
            }
        }
    }

    @Override
    public void endStroke(Vec2 p, int i) {
        // The bitmap as drawn after the stroke goes to the host as an undo checkpoint before the
        // renderer hears of the touch-up.
        Bitmap bmp = getBitmap();
        getHost().addCheckPoint(bmp, false);


        if (getRenderer() != null) {
            getRenderer().onTouchUp();
        }
    }

    /**
     * 在画布上绘制一个印章（基于触摸位置的源区域）。
     */
    public final void drawStamp(Canvas canvas, Vec2 pointTopleft,
                                Vec2 pointCurrent, AntiAliasPaint3 paint) {
        // The three points are the start, the current point and a horizontal reference one unit
        // right of the start. The result's x and y are passed to setSinCos as sine and cosine.
        Vec2 angle = Vec2.angleBetween(new Vec2(pointTopleft.x + 1.0f,
                pointTopleft.y), pointCurrent, pointTopleft);
        stampMatrix.reset();
        stampMatrix.setSinCos(angle.x, angle.y);
        stampMatrix.postScale((1.0f * scaledSize) / brushBitmap.getWidth(), (scaledSize * 1.0f) / brushBitmap.getWidth());
        // createStampBitmap clamps pointCurrent into the source bitmap, and the dirty rectangle
        // and draw position below use that clamped point. This call must therefore stay before
        // them.
        Bitmap newBrush = createStampBitmap(pointCurrent);
        dirtyMin.set((int) (pointCurrent.x - (newBrush.getWidth() / 2)), (int) (pointCurrent.y - (newBrush.getHeight() / 2)));
        dirtyMax.set((int) (pointCurrent.x + (newBrush.getWidth() / 2)), (int) (pointCurrent.y + (newBrush.getHeight() / 2)));
        dirtyMin = Vec2.mapPoint(dirtyMin, imageView.getImageMatrix());
        dirtyMax = Vec2.mapPoint(dirtyMax, imageView.getImageMatrix());
        canvas.drawBitmap(newBrush, pointCurrent.x - (newBrush.getWidth() / 2),
                (pointCurrent.y - (newBrush.getHeight() / 2)), paint);
        imageView.invalidate(dirtyMin.x, dirtyMin.y, dirtyMax.x, dirtyMax.y);
    }

    /**
     * 计算基于当前时间的抖动偏移量，用于涂抹效果随机性。
     */
    public final int getTimeJitter() {
        // Yields 0 to 34; for example, a time of 1234 ms gives 1234 % 70 = 44, halved to 22.
        return (int) ((System.currentTimeMillis() % ((long) defaultSize)) / 2L);
    }

    /**
     * 创建印章位图，从源图像中采样颜色填充画笔形状。
     */
    public final Bitmap createStampBitmap(Vec2 pointCurrent) {
        Bitmap stamp = Bitmap.createBitmap(brushBitmap, 0, 0,
                brushBitmap.getWidth(), brushBitmap.getHeight(), stampMatrix, true);
        int[] pixels = new int[(stamp.getWidth() * stamp.getHeight())];
        stamp.getPixels(pixels, 0, stamp.getWidth(), 0, 0,
                stamp.getWidth(), stamp.getHeight());

        if (pointCurrent.x < 0) pointCurrent.x = 0;
        if (pointCurrent.x >= sourceBitmap.getWidth())
            pointCurrent.x = sourceBitmap.getWidth() - 1;

        if (pointCurrent.y < 0) pointCurrent.y = 0;
        if (pointCurrent.y >= sourceBitmap.getHeight())
            pointCurrent.y = sourceBitmap.getHeight() - 1;

        try {
            int srcPixel = sourceBitmap.getPixel((int) pointCurrent.x, (int) pointCurrent.y);
            for (int i = 0; i < pixels.length; i++) {
                // Fully transparent pixels stay as they are. Any other pixel keeps its alpha and
                // takes the source colour, so 0x80FFFFFF over a source of 0xFF336699 becomes
                // 0x80336699.
                if (Color.alpha(pixels[i]) != 0) {
                    pixels[i] = (pixels[i] & 0xFF000000) | (srcPixel & 0x00FFFFFF);
                }
            }
            stamp.setPixels(pixels, 0, stamp.getWidth(), 0, 0,
                    stamp.getWidth(), stamp.getHeight());
        } catch (Exception ex) {

        }
        return stamp;
    }

    /**
     * 判断当前移动增量是否足够大以触发印章绘制（基于距离或时间）。
     */
    public final boolean shouldStamp(float dx, float dy) {
        // Distance rule: more than moveThreshold on either axis. With a threshold of 23, a
        // 24-pixel move stamps and a 23-pixel move does not.
        if (dx > ((float) moveThreshold) || dy > ((float) moveThreshold)) {
            return true;
        }
        // Otherwise it stamps only when moving on at least one axis and at least 500 ms after the
        // last time-based stamp. Distance stamps do not reset the timer.
        if ((dx == 0 && dy == 0) || System.currentTimeMillis() - lastStampTime < 500) {
            return false;
        }
        lastStampTime = System.currentTimeMillis();
        return true;
    }



}
