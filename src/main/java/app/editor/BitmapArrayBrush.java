/*
 * Stamps an animated brush: each drawn point gets the next bitmap of a cyclic frame array,
 * stretched into a box centred on that point on the given canvas. onTouchDown sizes the box from
 * the brush level and divides by the view matrix scale, so the stamp keeps its on-screen size at
 * any zoom, then hands the touch to the base brush. drawPoint cycles the frames through nextFrame
 * and invalidates the image view.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cn.garrilix.motu.photowonder.MainApplication;

public class BitmapArrayBrush
extends BaseBrush {
    public boolean firstDraw = true;
    public int brushHeight = 180;
    public int brushWidth = 180;
    public Rect clipRect = new Rect();
    public RectF destRect = new RectF();
    public int frameIndex = -1;
    public Bitmap[] frames = null;

    public BitmapArrayBrush(Bitmap[] bitmaps, int strokeWidth, Canvas canvas, ImageView imageView, Bitmap bitmap, UndoRedoQueue undoRedoQueue) {
        super(canvas, imageView, bitmap, undoRedoQueue);
        this.frames = bitmaps;
        this.strokeWidth = strokeWidth;
    }

    /**
     * Each drawable must be a BitmapDrawable or the cast throws; with a null or empty array,
     * frames is left null.
     */
    public BitmapArrayBrush(Drawable[] drawables, int strokeWidth, Canvas canvas, ImageView imageView, Bitmap bitmap, UndoRedoQueue undoRedoQueue) {
        super(canvas, imageView, bitmap, undoRedoQueue);
        if (drawables != null && drawables.length > 0) {
            int count = drawables.length;
            this.frames = new Bitmap[count];
            for (int i = 0; i < count; ++i) {
                this.frames[i] = ((BitmapDrawable)drawables[i]).getBitmap();
            }
        }
        this.strokeWidth = strokeWidth;
    }

    /**
     * frameIndex starts at -1, so the first call returns frame 0; with three frames the sequence
     * is 0, 1, 2, 0, and so on.
     */
    public final Bitmap nextFrame() {
        int index = this.frameIndex + 1;
        this.frameIndex = index;
        if (index >= this.frames.length) {
            this.frameIndex = 0;
        }
        return this.frames[this.frameIndex];
    }

    @Override
    public void onTouchDown(Vec2 point) {
        // The level maps linearly to a side length in screen pixels: level 0 gives 20, level 9
        // gives 9*160/18+20 = 100, level 18 gives 180.
        int width = this.getLevel() * 160 / 18 + 20;
        int height = this.getLevel() * 160 / 18 + 20;
        // The ratio compares the new width with the previous one, so strokeWidth is rescaled
        // cumulatively; going from 180 to 100 multiplies it by about 0.556.
        float ratio = (float)width / (float)this.brushWidth;
        this.brushHeight = this.getLevel() * 160 / 18 + 20;
        this.brushWidth = width;
        this.brushHeight = height;
        this.strokeWidth = (int)((float)this.strokeWidth * ratio);
        float[] values = new float[9];
        // values[0] is the matrix's x scale entry, and the same divisor is used for height, width
        // and stroke.
        this.getMatrix().getValues(values);
        // convert the on-screen sizes into image coordinates
        this.brushHeight = (int)((float)this.brushHeight / values[0]);
        this.brushWidth = (int)((float)this.brushWidth / values[0]);
        this.strokeWidth = (int)((float)this.strokeWidth / values[0]);
        super.onTouchDown(point);
        // The stats event is sent only on the first touch of each brush instance.
        if (this.firstDraw) {
            StatsReporter.getInstance(MainApplication.getAppInstance()).reportEvent("kegu", "vegu");
            this.firstDraw = false;
        }
    }

    @Override
    public void onLevelChanged(int level) {
        super.onLevelChanged(level);
    }

    @Override
    public void drawPoint(Canvas canvas, Vec2 point, Paint paint) {
        if (canvas == null) {
            return;
        }
        // The halves are integer divisions, so an odd size loses a pixel; a width of 101 spans the
        // point ±50.
        this.destRect.set(point.x - this.brushWidth / 2, point.y - this.brushHeight / 2, point.x + this.brushWidth / 2, point.y + this.brushHeight / 2);
        canvas.drawBitmap(this.nextFrame(), null, this.destRect, paint);
        // clipRect receives the destination box rounded outward to whole pixels.
        this.destRect.roundOut(this.clipRect);
        this.imageView.invalidate();
    }
}
