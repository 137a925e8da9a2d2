package cn.fenlavo.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.editor.BitmapUtils2;

/**
 * Draw an image in 3-parts: the top rect, the stretchable area, the bottom rect.
 */
public class PartialStretchableView extends View {
	public Bitmap bitmap;
	public Rect srcRect = new Rect();
	public Rect dstRect = new Rect();
	public PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	
	public int topHeight;
	public int bottomCapY;
	public float scale;
	public int dstWidth;
	
	public float stretch;
	
	public PartialStretchableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setFocusable(true);
	}
	
	/**
	 * Validate and prepare the bitmap data.
	 */
	public final Bitmap prepareBitmap(Bitmap input) {
		if(input == null) {
			return null;
		}
		
		// A zero width or height is rejected like null, so onDraw falls back to the default
		// drawing.
		if(input.getWidth() * input.getHeight() == 0) {
			return null;
		}
		
		return BitmapUtils2.copyBitmap(input, false);
	}
	
	/**
	 * Set the bitmap content to draw.
	 * 
	 * @param bitmap The source bitmap
	 * @param topHeight The height of the top part
	 * @param bottomTopY The y axis value of the top-left point of the bottom part
	 * @param scale Scale applied to the bitmap heights
	 * @param dstWidth Scaled width of the bitmap
	 */
	public void setBitmapData(Bitmap bitmap, int topHeight, int bottomTopY, float scale, int dstWidth) {
		this.bitmap = prepareBitmap(bitmap);
		
		this.topHeight = topHeight;
		this.bottomCapY = bottomTopY;
		this.scale = scale;
		this.dstWidth = dstWidth;
	}
	
	public void setStretch(boolean isStretch, float pixels) {
		if(pixels < 0) {
			throw new RuntimeException("The stretch value must be nonenegative integer.");
		}
		
		// Shrinking is stored as a negative stretch, so the middle band can get shorter than its
		// scaled size.
		int sign = isStretch ? 1 : -1;
		stretch = pixels * sign;
		
		if(this.getVisibility() == VISIBLE) {
			invalidate();
		}
	}
	
	public float getStretchScaleOnBitmap() {
		// Worked example: topHeight 20, bottomCapY 70 and scale 2 give a 100 px stretchable band.
		// A stretch of 50 returns 1.5 and a stretch of -50 returns 0.5. An empty band returns 0.
		float srcStrechable = (bottomCapY - topHeight) * scale;
		float currentStrechable = srcStrechable + stretch;
		return srcStrechable == 0 ? 0 : currentStrechable / srcStrechable;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if(bitmap == null) {
			super.onDraw(canvas);
			return;
		}
		
		canvas.drawColor(0x00FFFFFF);
		canvas.setDrawFilter(drawFilter);
		
		int srcWidth = bitmap.getWidth();
		int srcHeight = bitmap.getHeight();
		
		// Draw the top parts.
		srcRect.set(0, 0, srcWidth, topHeight);
		dstRect.set(0, 0, dstWidth, Math.round(topHeight * scale));
		canvas.drawBitmap(bitmap, srcRect, dstRect, null);
		
		// Draw the stretchable parts.
		srcRect.set(0, srcRect.bottom, srcWidth, bottomCapY);
		dstRect.set(0, dstRect.bottom, dstWidth, Math.round(bottomCapY * scale + stretch));
		canvas.drawBitmap(bitmap, srcRect, dstRect, null);
		
		// Draw the bottom parts.
		srcRect.set(0, srcRect.bottom, srcWidth, srcHeight);
		// The bottom part keeps its scaled height and is moved down by the same stretch as the
		// band above it.
		dstRect.set(0, dstRect.bottom, dstWidth, Math.round(srcHeight * scale + stretch));
		canvas.drawBitmap(bitmap, srcRect, dstRect, null);
	}
}
