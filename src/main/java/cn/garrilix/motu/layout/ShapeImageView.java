/*
 * Draws a preview of the editor's layers into an ImageView. After the normal image, it draws each
 * visible face frame bitmap, then the lower and upper layer bitmaps, each mapped through the
 * inverse of the main layer matrix, shifted by offsetX/offsetY, multiplied by scale and moved by
 * margin. A clip rectangle sized from the main layer bounds the later draws. The ViewportRenderer
 * given to setZoomViewHolder can add a path and a centred circle on top. setScreenControl must be
 * called before drawing, or the resulting exception is caught and only the plain image shows.
 */
package cn.garrilix.motu.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import app.editor.FaceFrame;

import app.editor.AntiAliasPaint3;
import app.editor.ScreenControl;
import app.editor.ViewportRenderer;
import app.editor.Vec2;

public class ShapeImageView extends ImageView {

	public ScreenControl screenControl;
	public int contentWidth; // 图片宽
	public int contentHeight; // 图片高
	public int offsetX; // x轴居中偏移
	public int offsetY; // y轴居中偏移
	public int margin; // 间距
	public float scale; // 缩放度
	public Matrix baseMatrix; // 基础矩阵
	public Matrix drawMatrix; // 绘制用矩阵
	public AntiAliasPaint3 bitmapPaint; // 贴图用的Paint
	public ViewportRenderer zoomViewHolder = null;
	public AntiAliasPaint3 strokePaint = new AntiAliasPaint3(); // 画圈用的画笔
	public AntiAliasPaint3 fillPaint = new AntiAliasPaint3(); // 画圈用的画笔
	public Vec2 origin;

	public ShapeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		baseMatrix = new Matrix(); // 基础矩阵
		drawMatrix = new Matrix(); // 绘制用矩阵
		bitmapPaint = new AntiAliasPaint3();

		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setARGB(0xFF, 0xFF, 0xFF, 0xFF); // 白色
		strokePaint.setStrokeWidth(4);

		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setARGB(0xFF, 0xAE, 0x5B, 0xD0); // 紫色
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		try 
		{
			contentWidth = screenControl.getMainLayer().getLayerBitmap().getWidth();
			contentHeight = screenControl.getMainLayer().getLayerBitmap().getHeight();
	
			float[] matrixValues = new float[9];
			baseMatrix.reset();
			screenControl.getMainLayer().getLayerMatrix().invert(baseMatrix);
			// 画面框图
			if (screenControl.getFrames() != null
					&& screenControl.getFrames().size() > 0) {
				FaceFrame faceFrame;
				int bmWidth;
				int fSize = screenControl.getFrames().size();
				// baseMatrix becomes the inverse of the main layer matrix. It is refreshed on
				// every draw, so the layer draws below use the current matrix.
				baseMatrix.reset();
				canvas.restoreToCount(canvas.getSaveCount());
				Matrix mSubImageMatrix = screenControl.getMainLayer().getLayerMatrix();
				mSubImageMatrix.invert(baseMatrix);
				for (int f = 0; f < fSize; f++) {
					faceFrame = (FaceFrame) screenControl.getFrames().get(f);
					// Hidden frames are skipped. Each drawn frame sets bitmapPaint's alpha before
					// its bitmap is drawn.
					if (faceFrame.getFrameView().getVisibility() == View.VISIBLE) {
						int alpha = faceFrame.getFrameAlpha();
						bitmapPaint.setAlpha(alpha);
						Matrix rectMatrix = faceFrame.getFrameMatrix();
						matrixValues = new float[9];
						rectMatrix.getValues(matrixValues);
						drawMatrix.reset();
						drawMatrix.setValues(matrixValues);
						drawMatrix.postConcat(baseMatrix);
						drawMatrix.getValues(matrixValues);
						// bmWidth is 100 times the composed x scale. The steps below cancel both
						// it and the composed translation, so a point the composed matrix sends to
						// x ends at (x + offsetX) * scale + margin, apart from the int truncation
						// of the last translation. Example: x = 30, offsetX = 10, scale = 2 and
						// margin = 4 give 84.
						bmWidth = (int) (100 * matrixValues[0]);
						
						drawMatrix.postTranslate(-matrixValues[2], -matrixValues[5]);
						drawMatrix.postTranslate(-bmWidth, -bmWidth);
						drawMatrix.postScale(scale, scale);
						int tanslateX = (int) ((matrixValues[2] + bmWidth + offsetX) * scale + margin);
						int tanslateY = (int) ((matrixValues[5] + bmWidth + offsetY) * scale + margin);
						drawMatrix.postTranslate(tanslateX, tanslateY);
						canvas.drawBitmap(faceFrame.getFrameBitmap(), drawMatrix,
								bitmapPaint);
					}
				}
			}
	
			// The layer's x scale times 1.5 sizes the clip. With x scale 0.5 (scaleSub 0.75),
			// offsetX 0, contentWidth 800 and a 1080-wide view, the clip runs from x = 540 to
			// 1140.
			screenControl.getMainLayer().getLayerMatrix().getValues(matrixValues);
			float scaleSub = matrixValues[0] * 1.5f;
			float l = offsetX * scaleSub + getWidth() / 2;
			float r = (offsetX + contentWidth) * scaleSub
					+ getWidth() / 2;
			float t = offsetY * scaleSub + getHeight() / 2;
			float b = (offsetY + contentHeight) * scaleSub
					+ getHeight() / 2;
			// sc is restored at the end of the try block, so the clip covers the path, both layers
			// and the circle, but not the face frames drawn above.
			int sc = canvas.save();
			canvas.clipRect(l, t, r, b);
			
			if (zoomViewHolder != null && zoomViewHolder.isPathShown()) {
				// The path is stroked with the renderer's own paint; this local strokePaint hides
				// the white field of the same name.
				Path circlePath = zoomViewHolder.getPath();
				AntiAliasPaint3 strokePaint = zoomViewHolder.getPathPaint();
				zoomViewHolder.getRadius();
	
				int sc1 = canvas.save();
				// Places origin at (width/2, height/2) after a 1.5 scale, the view centre.
				canvas.translate(getWidth() / 2, getHeight() / 2);
				canvas.scale(1.5f, 1.5f);
				// The path's coordinates now share origin's space, drawn 1.5 times larger; sc1
				// undoes this before the layers are drawn.
				canvas.translate(-origin.x, -origin.y);
	
				if (circlePath!= null) {
					canvas.drawPath(circlePath, strokePaint);
				}
				canvas.restoreToCount(sc1);
			}

			// 贴图
			if (screenControl != null  && screenControl.lowerLayer != null) {
				drawMatrix.reset();
				drawMatrix.postConcat(baseMatrix);
				drawMatrix.getValues(matrixValues);
	
				int bmWidth = (int) (100 * matrixValues[0]);
				drawMatrix.postTranslate(-matrixValues[2], -matrixValues[5]);
				drawMatrix.postTranslate(-bmWidth, -bmWidth);
				drawMatrix.postScale(scale, scale);
				int tanslateX = (int) ((matrixValues[2] + bmWidth + offsetX) * scale + margin);
				int tanslateY = (int) ((matrixValues[5] + bmWidth + offsetY) * scale + margin);
				drawMatrix.postTranslate(tanslateX, tanslateY);
				canvas.drawBitmap(screenControl.lowerLayer.bitmap, drawMatrix,
						bitmapPaint);
			}
	
			if (screenControl != null && screenControl.upperLayer != null) {
				drawMatrix.reset();
				drawMatrix.postConcat(baseMatrix);
				drawMatrix.getValues(matrixValues);
	
				int bmWidth = (int) (100 * matrixValues[0]);
				drawMatrix.postTranslate(-matrixValues[2], -matrixValues[5]);
				drawMatrix.postTranslate(-bmWidth, -bmWidth);
				drawMatrix.postScale(scale, scale);
				int tanslateX = (int) ((matrixValues[2] + bmWidth + offsetX) * scale + margin);
				int tanslateY = (int) ((matrixValues[5] + bmWidth + offsetY) * scale + margin);
				drawMatrix.postTranslate(tanslateX, tanslateY);
	
				canvas.drawBitmap(screenControl.upperLayer.bitmap, drawMatrix,
						bitmapPaint);
			}
			
			// The circle sits at the view centre with 1.5 times the renderer's radius, matching
			// the path's 1.5 scale. It is filled purple, then outlined in white on top of the
			// layers.
			if (zoomViewHolder != null && zoomViewHolder.isCircleShown()) {
				int radius = zoomViewHolder.getCircleRadius();
				
				int centerX = getWidth() / 2;
				int centerY = getHeight() / 2;
				float Fcx = centerX;
				float Fcy = centerY;
				float Fradius = 1.5f * radius;
				canvas.drawCircle(Fcx, Fcy, Fradius, fillPaint);
				canvas.drawCircle(Fcx, Fcy, Fradius, strokePaint);
			}
			canvas.restoreToCount(sc);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public void setScreenControl(ScreenControl screenControl) {
		this.screenControl = screenControl;
	}
	
	public void setZoomViewHolder(ViewportRenderer zoomViewHolder) {
		this.zoomViewHolder = zoomViewHolder;
	}
}
