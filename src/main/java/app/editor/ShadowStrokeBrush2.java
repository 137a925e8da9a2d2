/*
 * Pen tool variant whose stroke paint casts a shadow of radius 15 in the stroke color, with the
 * stroke 2 wider than the base tool's. Its outline paint clears pixels at half width. setColor and
 * setStrokeWidth keep both paints in step.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.ImageView;

public class ShadowStrokeBrush2 extends SmoothPenTool {

	public ShadowStrokeBrush2(Canvas canvas, ImageView imageView,
							  Bitmap srcBitmap, OperationQueue2 queue) {
		super(canvas, imageView, srcBitmap, queue);

		strokePaint.setColor(color);
		strokePaint.setShadowLayer(15, 0, 0, color);
		// 线宽稍微增大
		strokePaint.setStrokeWidth(getStrokeWidth());

		// Half of the widened width, truncated, e.g. base 10 gives 12 and then 6.
		final int width = (int) (getStrokeWidth() * 0.5f);
		outlinePaint.setStrokeWidth(width);
		outlinePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}
	
	@Override
	public int getStrokeWidth() {
		return super.getStrokeWidth() + 2;	// 线宽稍微增大
	}
	
	@Override
	public void setColor(int color) {
		this.color = color;
		strokePaint.setColor(color);
		strokePaint.setShadowLayer(15, 0, 0, color);
	}

	@Override
	public void setStrokeWidth(int width) {
		super.setStrokeWidth(width);

		// Halves the width passed in, e.g. 10 gives 5.
		final int w = (int) (width * 0.5f);			// outline width
		outlinePaint.setStrokeWidth(w);
	}

	public int getToolType() {
		return 15;
	}
    
}
