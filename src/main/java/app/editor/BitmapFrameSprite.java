/*
 * Stamps a cycling sequence of bitmaps along a stroke. startStroke sizes the frames from the size
 * level and the current image zoom, then hands over to StrokeTool. Each drawSegment call draws the
 * next frame centred on the point and invalidates the view. Frames come either from a bitmap array
 * or from drawables unwrapped to their bitmaps.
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

public class BitmapFrameSprite extends StrokeTool {
   public Bitmap[] frames;
   public int frameWidth;
   public int frameHeight;
   public int frameIndex;
   public RectF drawRect;
   public Rect dirtyRect;

   /**
    * Keeps the given array as is; frameIndex starts at -1 so the first nextFrame call returns
    * frame 0.
    */
   public BitmapFrameSprite(Bitmap[] bitmaps, int size, Canvas canvas, ImageView view, Bitmap bitmap, OperationQueue2 queue) {
      super(canvas, view, bitmap, queue);
      frames = null;
      frameWidth = 180;
      frameHeight = 180;
      frames = bitmaps;
      frameIndex = -1;
      drawRect = new RectF();
      dirtyRect = new Rect();
      threshold = size;
   }

   public BitmapFrameSprite(Drawable[] drawables, int size, Canvas canvas, ImageView view, Bitmap bitmap, OperationQueue2 queue) {
      super(canvas, view, bitmap, queue);
      frames = null;
      frameWidth = 180;
      frameHeight = 180;
      // A null or empty array leaves frames null, and every entry must be a BitmapDrawable or the
      // cast throws.
      if (drawables != null && drawables.length > 0) {
         int length = drawables.length;
         frames = new Bitmap[length];

         for(int index = 0; index < length; ++index) {
            frames[index] = ((BitmapDrawable)drawables[index]).getBitmap();
         }
      }

      frameIndex = -1;
      drawRect = new RectF();
      dirtyRect = new Rect();
      threshold = size;
   }

   // Scales the frame size with the size level, then compensates for the current image zoom.
   public void startStroke(FloatPoint point) {
      // Size level 9 gives 20 + 160*9/18 = 100; level 0 gives 20 and level 18 gives 180.
      int width = 20 + 160 * getSizeLevel() / 18;
      int height = 20 + 160 * this.getSizeLevel() / 18;
      // The ratio compares the new width with the frameWidth left by the constructor (180) or by
      // the previous stroke, and threshold is scaled by it: at 100/180, a threshold of 90 becomes
      // 50.
      float scale = (float)width / (float)frameWidth;
      frameHeight = 20 + 160 * this.getSizeLevel() / 18;
      frameWidth = width;
      frameHeight = height;
      threshold = (int)((float)threshold * scale);
      float[] values = new float[9];
      this.getImageMatrix().getValues(values);
      // values[0] is the x scale entry of the image matrix, so at 2x zoom a 100-pixel frame
      // becomes 50 and the threshold is halved the same way.
      frameHeight = (int)((float)frameHeight / values[0]);
      frameWidth = (int)((float)frameWidth / values[0]);
      threshold = (int)((float)threshold / values[0]);
      super.startStroke(point);
   }

   public void setSizeLevel(int level) {
      super.setSizeLevel(level);
   }

   public void drawSegment(Canvas canvas, FloatPoint point, Paint paint) {
      if (canvas == null) {
         ;
      } else {
         // Half sizes use integer division before the float conversion, so a width of 101 gives a
         // rectangle 100 wide.
         this.drawRect.set(point.x - (float)(frameWidth / 2), point.y - (float)(frameHeight / 2), point.x + (float)(frameWidth / 2), point.y + (float)(frameHeight / 2));
         Bitmap frame = this.nextFrame();
         canvas.drawBitmap(frame, (Rect)null, this.drawRect, paint);
         // roundOut stores the drawn area, widened to whole pixels, in dirtyRect.
         this.drawRect.roundOut(this.dirtyRect);
         imageView.invalidate();
      }
   }

   /**
    * Wraps back to 0 after the last frame, so the frames repeat in order along the stroke.
    */
   public final Bitmap nextFrame() {
      ++frameIndex;
      if (frameIndex >= frames.length) {
         frameIndex = 0;
      }

      return frames[frameIndex];
   }
}
