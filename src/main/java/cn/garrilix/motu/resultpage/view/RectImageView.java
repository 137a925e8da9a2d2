/*
 * Draws the bitmap field stretched into a rounded rectangle inset by strokeWidth. When strokeWidth
 * is positive, it traces a white border of that width over the same rectangle. Drawing uses the
 * size taken from onLayout's bounds, while onMeasure reports bitmapWidth + strokeWidth by
 * bitmapHeight + strokeWidth and ignores the parent's constraints. Callers set bitmap and its
 * dimensions through the public fields, and nothing is drawn while bitmap is null.
 */
package cn.garrilix.motu.resultpage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RectImageView extends ImageView {
	public int radius;
	public int strokeWidth;
	public Bitmap bitmap;
	public int viewWidth;
	public int viewHeight;
	public int bitmapWidth;
	public int bitmapHeight;
	
	public RectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (bitmap == null) return;
		// Stretches rather than preserving aspect: a 100 px bitmap in a 200 px inset rect gives 2.0. A
		// zero bitmapWidth yields Infinity, not an exception.
		float scalex = 1.0f * (viewWidth - 2 * strokeWidth) / bitmapWidth;
		float scaley = 1.0f * (viewHeight - 2 * strokeWidth) / bitmapHeight;
		Matrix matrix = new Matrix();
		matrix.setScale(scalex, scaley);
		// The translate comes after the scale, so the scaled bitmap's origin lands at the inset
		// top-left corner: with strokeWidth 4, bitmap pixel (0,0) draws at (4,4).
		matrix.postTranslate(strokeWidth, strokeWidth);
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// CLAMP repeats edge pixels if the rectangle extends past the scaled bitmap.
		BitmapShader bp = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		bp.setLocalMatrix(matrix);
		
		paint.setShader(bp);
		RectF rec = new RectF(strokeWidth, strokeWidth, viewWidth - strokeWidth, viewHeight - strokeWidth);
		canvas.drawRoundRect(rec, radius, radius, paint); 
		if (strokeWidth > 0) {
			Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			strokePaint.setColor(Color.WHITE);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeWidth(strokeWidth);
			// The stroke is centred on the rectangle's edge, so half its width falls outside:
			// strokeWidth 4 reaches 2 px beyond the inset edge, to 2 px from the view border.
			canvas.drawRoundRect(rec, radius, radius, strokePaint);
		}
		
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
        // Cached for onDraw; until the first layout both are 0, which gives negative scales.
        viewWidth = right - left;
        viewHeight = bottom - top;
	}


	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(bitmapWidth + strokeWidth, bitmapHeight + strokeWidth);
	}

}
