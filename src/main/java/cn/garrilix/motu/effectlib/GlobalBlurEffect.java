/*
 * Blurs a photo's background while keeping a focus area sharp, where the focus is a circle, a
 * rotatable band, or nothing at all (whole-image blur). perform blurs a copy of the source once
 * into blurredBitmap and lays a FaceFrame overlay over the image. While the user drags, pinches or
 * moves the slider, updateMask only paints a translucent white preview mask over a copy of the
 * source. The heavier applyBlur runs once the gesture ends: a Timer task posts message 0 to the
 * handler, which runs it. centerX, centerY, radius, rotation, blurType and touchState are shared
 * by the touch, slider and type-change paths. onOk draws the ground image and the overlay into a
 * new bitmap and swaps it in, while onCancel drops the overlay; both recycle the bitmaps they
 * hold.
 */
package cn.garrilix.motu.effectlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.garrilix.lib.PwMotion;
import cn.garrilix.lib.PwMotionHigh;
import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.motu.layout.BlurBarLayout;
import cn.garrilix.motu.layout.BlurBarLayout.BlurType;
import cn.garrilix.motu.layout.DegreeBarLayout;
import cn.garrilix.motu.photowonder.MainApplication;

import com.selfie.beautycam.camera.makeup.R;

import app.editor.FaceFrame;

import java.util.Timer;
import java.util.TimerTask;

import app.editor.StatsReporter;
import app.editor.ErrorHandler;
import app.editor.Vec2;
import app.editor.LayoutController;
import app.editor.SeekBarBinder;

// 背景模糊
public class GlobalBlurEffect extends GlobalEffect implements View.OnTouchListener, BlurBarLayout.OnBlurTypeChangeListener{

	/**
	 * Pixel size of sourceBitmap, set in perform; every pixel array is width*height, and the
	 * centre and radius are in these image pixels.
	 */
	public int width;
	public int height;
	public BlurBarLayout blurBar;
	public RelativeLayout parentLayout;
	public Context context;
	/**
	 * Angle in radians of the two-finger line as last measured by getRotationDelta; it is the
	 * baseline that lets each call return only the change.
	 */
	public double lastAngle = 0;
	/**
	 * Accumulated band angle in radians, used by the line mask and passed to
	 * blurBackgroundEffectByLine.
	 */
	public double rotation = 0;
	public FaceFrame blurEditor = null;
	/**
	 * Blurred copy of the source made once in perform; applyBlur starts from it in circle and line
	 * modes, so it must stay alive until onOk or onCancel recycles it.
	 */
	public Bitmap blurredBitmap = null;
	public DegreeBarLayout degreeBar;//调整范围的滑动条
	public BlurType blurType = BlurType.ByCircle;//处理类型
	
	// 多点触控跟踪
	public PwMotion motion = new PwMotionHigh();
	   
	/**
	 * Last finger position used as the drag base.
	 */
	public PointF touchPoint = new PointF();
	public PointF midPoint = new PointF();
	
	// 0：无操作，1：拖动，2：双指缩放和旋转
	public int touchState = 0;
	/**
	 * Finger distance baseline for pinch scaling, advanced by each applied delta.
	 */
	public float startDistance = 0f;
	
	// 定义焦点范围
	public int centerX;//中心X坐标
	public int centerY;//中心Y坐标
	/**
	 * maxRadius is the longer image side and minRadius a tenth of it; for a 800x1200 image they
	 * are 1200 and 120. The slider maps diameters in this range, so radius itself runs from
	 * minRadius/2 to maxRadius/2.
	 */
	public int maxRadius;//最大半径
	public int minRadius;//最小半径
	public int radius;//半径
	
	/**
	 * A fresh pair is made by scheduleRefresh; touch, type change, ok and cancel each cancel the
	 * pending pair first, so a stale refresh does not fire.
	 */
	public Timer timer;
	public TimerTask timerTask;
	/**
	 * Becomes true on any slider change; until then onBlurTypeChanged resets progress to
	 * initialProgress, which global mode uses as its blur strength.
	 */
	public boolean progressAdjusted;
	public int progress;
	public int initialProgress;
	
	/**
	 * 70% opaque white, alpha 255*7/10 = 178 in integer math; this is the outer colour of every
	 * mask gradient.
	 */
	public final int maskColor = Color.argb( 255 * 7 / 10 , 255, 255, 255);
	//遮罩层
	public Paint maskPaint;
	
	/**
	 * Timer tasks run on the timer's thread and post here, so applyBlur and the overlay refresh
	 * run on the handler's thread instead.
	 */
	public Handler handler = new Handler(){
		// 刷新模糊效果并结束计时
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				applyBlur();
			}
			if(timer != null){
				timer.cancel();
			}
			if(timerTask != null){
				timerTask.cancel();
			}
	    }
	};
	
	// 羽化宽度，固定为最小半径
	public final int getFeather(int imageWidth, int imageHeight, int radius) {
		// The feather is minRadius whatever the arguments; with minRadius 120 and radius 200 the
		// fade runs from 200 out to 320.
		return minRadius;
	}
	
	/**
	 * Type 60 is also the code onBlurTypeChanged sets for circle mode (61 for the band, 62 for
	 * global).
	 */
	public GlobalBlurEffect(LayoutController layoutController) {
		super(layoutController);
		this.setType(60);
		this.parentLayout = layoutController.getEditorSession().getParentLayout();
		this.context = this.getGroundImage().getView().getContext();
	}
	
	/**
	 * Clearing blurBar after removal makes a second call do nothing.
	 */
	public final void releaseMenuLayout(){
		if(blurBar != null){
			removeMenuLayout(blurBar);
			blurBar.reset();
			blurBar = null;
		}
	}

	@Override
	public void perform() {
		// Must run first: it fills sourceBitmap, whose size and pixels everything below reads.
		super.perform();
		
		blurBar = new BlurBarLayout(context, null);
		RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		this.addMenuLayout(blurBar, rLayoutParams);
		StatsReporter.getInstance(MainApplication.getAppInstance()).reportEvent("kes", "ve_blur");
		
		blurBar.setType(0);
		degreeBar = blurBar.getBlurSeekBar();
		
		width = sourceBitmap.getWidth();
		height = sourceBitmap.getHeight();
		
		//定义radius
		maxRadius = width > height ? width : height;
		minRadius = maxRadius / 10;
		
		//初始化layoutEditor
		int[] oldBlurredPixels = new int[width * height];
		sourceBitmap.getPixels(oldBlurredPixels, 0, width, 0, 0, width, height);
	    // One average blur with parameter 7 is done here; later applyBlur calls reuse this result
	    // rather than blurring again.
	    CMTProcessor.fastAverageBlur(oldBlurredPixels, width, height, 7);
	    
	    blurredBitmap = Bitmap.createBitmap( oldBlurredPixels, width, height, Bitmap.Config.ARGB_8888);
	    
	    // The overlay is given the ground image's matrix so it lines up with the photo on screen.
	    blurEditor = new FaceFrame(context, blurredBitmap, getGroundImage().getImageMatrix(), getScreenControl());
	    
	    radius = width / 4;
	    
		parentLayout.addView(blurEditor.getView());
		blurBar.setOnBlurTypeChangeListener(this);
		
		// 拖动条改变radius
		initialProgress = valueToProgress(radius * 2, minRadius, maxRadius);
		// The slider holds a diameter: radius*2 mapped into minRadius..maxRadius. For an 800x1200
		// image, radius 200 gives (400-120)*100/1080 = 25. This effect is passed in as the
		// binder's progress listener.
		new SeekBarBinder(degreeBar, this, valueToProgress(radius * 2, minRadius, maxRadius));
		blurBar.setVisibility(View.VISIBLE);
		
		// 添加对照视图
		blurBar.getCompareView().setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Holding the compare view hides the overlay to show the untouched image; release
				// or cancel brings it back.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					getLayoutController().setFilterNameFromRes(R.string.yuan_tu);
					blurEditor.getView().setVisibility(View.INVISIBLE);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					getLayoutController().setFilterName(getActivity().getString(R.string.blurBG));
					blurEditor.getView().setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				
				// Returning true consumes ACTION_DOWN so this listener also gets the matching
				// ACTION_UP.
				return true;
			}
		});
		
		centerX = width / 2;
		centerY = height / 2;
		
		maskPaint = new Paint();
		maskPaint.setColor(maskColor);
		maskPaint.setStyle(Paint.Style.FILL);
		
		getGroundImage().getView().setOnTouchListener(this);
		touchState = 1;
		// Only the circle preview mask is drawn here; the blur itself waits for the first
		// scheduled refresh.
		updateMask();
	}
	
	// 绘制线性遮罩图片
	public final void drawLineMask( Canvas canvas, float cosrot, float sinrot, float start, float Radius, Paint maskPaint){
		// start is the centre's signed distance along the band's normal (see updateMask), so the
		// two band edges lie at start plus and minus Radius.
		float top = start + Radius;
		float bottom = start - Radius;
		
		// When cos is near zero the band is vertical, and dividing by cosrot below would give huge
		// values. Instead, strips left of centerX-Radius and right of centerX+Radius are filled.
		if( Math.abs(cosrot) < 0.001 ){
			float left = centerX - Radius;
			float right = centerX + Radius;
			
			// 绘制左侧
			float topLeftY = 0;
			float topLeftX = left;
			float btmLeftY, btmRightX, btmRightY;
			btmLeftY = canvas.getHeight();
			btmRightX = left;
			btmRightY = canvas.getHeight();
			
			// The left strip is drawn only if the band edge lies inside the image. Its gradient
			// runs leftward one feather width from almost clear to maskColor, and CLAMP keeps
			// maskColor beyond that.
			if( topLeftX > 0 ){
				int[] colors = {Color.argb( 10, 255, 255, 255), maskColor};
				int featherSize = getFeather(width, height, radius);
				
				Shader colorShader = new LinearGradient( topLeftX, topLeftY, topLeftX - featherSize, topLeftY, colors, new float[]{0, 1}, Shader.TileMode.CLAMP);
				Path leftPath = new Path();
				
				leftPath.moveTo(topLeftX, topLeftY);
				leftPath.lineTo(btmRightX, btmRightY);
				leftPath.lineTo(0, height);
				leftPath.lineTo(0, 0);
				leftPath.close();
				
				maskPaint.setShader(colorShader);
				canvas.drawPath(leftPath, maskPaint);
			}
			
			// 绘制右侧
			topLeftY = 0;
			topLeftX = width;
			
			// Mirror of the left strip, fading rightward from centerX+Radius.
			if( right < width ){
				int[] colors = {Color.argb( 10, 255, 255, 255), maskColor};
				int featherSize = getFeather(width, height, radius);
				float featherPosX = right;
				
				Shader colorShader = new LinearGradient(featherPosX, topLeftY, featherPosX + featherSize, topLeftY, colors, new float[]{0, 1}, Shader.TileMode.CLAMP);
				Path rightPath = new Path();
				
				rightPath.moveTo(featherPosX, topLeftY);
				rightPath.lineTo(topLeftX, topLeftY);
				rightPath.lineTo(topLeftX, height);
				rightPath.lineTo(right, btmLeftY);
				rightPath.close();
				
				maskPaint.setShader(colorShader);
				canvas.drawPath(rightPath, maskPaint);
			}
			
			return;
		}
		
		float canvasWidth = canvas.getWidth();
		// A band edge with value e satisfies -x*sin + y*cos = e, so y = (e + x*sin)/cos. That is
		// e/cos at x=0 and (e + canvasWidth*sin)/cos at the right edge, which gives the four
		// values below; at rotation 0 y is simply e.
		float agd_width = canvasWidth * sinrot;
		
		// 带状区域两条边与左右边界交点的纵坐标
		float leftBtmY = bottom / cosrot;
		float rightBtmY = (bottom + agd_width) / cosrot;
		float rightTopY = (agd_width + top) / cosrot;
		float leftTopY = top / cosrot;
		
		Point topLeft, btmLeft, topRight, btmRight;
		
		// Sorting by y makes topLeft and topRight the upper intersections even when a negative cos
		// flips their order.
		if( leftBtmY < leftTopY ){
			topLeft = new Point( 0, (int)leftBtmY );
			btmLeft = new Point( 0, (int)leftTopY );
		}else{
			topLeft = new Point( 0, (int)leftTopY );
			btmLeft = new Point( 0, (int)leftBtmY );
		}
		if( rightBtmY < rightTopY ) {
			topRight = new Point( (int)canvasWidth, (int)rightBtmY );
			btmRight = new Point( (int)canvasWidth, (int)rightTopY );
		}else{
			topRight = new Point( (int)canvasWidth, (int)rightTopY );
			btmRight = new Point( (int)canvasWidth, (int)rightBtmY );
		}
		
		Path topPolygon = new Path();
		Path btmPolygon = new Path();
		
		Point[] topPoints = null;
		Point[] btmPoints = null;
		maskPaint.setShader(null);
		
		// The branch follows which way the edges slope. Each case picks image corners that, with
		// the edge intersections, enclose the region above the band (topPoints) and below it
		// (btmPoints); a whole-image polygon is used when an edge falls outside the image.
		if( leftBtmY >= rightBtmY ){
			if( topRight.y < 0 ){
				topPoints = new Point[]{
						new Point(0, 0), new Point(width, 0), topRight, topLeft
				};
				btmPoints = null;
			}else if( topRight.y > 0 && topRight.y <= height ){
				topPoints = new Point[]{
						new Point(0, 0), new Point(width, 0), topRight, topLeft
				};
			}else if( topRight.y > height ){
				topPoints = new Point[]{
						new Point(0, 0), new Point(width, 0), new Point(width, height), new Point(0, height)
				};
			}
			
			if( btmLeft.y > 0 && btmLeft.y <= height ){
				btmPoints = new Point[] {
						btmLeft,
						btmRight,
						new Point(width, height),
						new Point(0, height)	
				};
			}else if( btmLeft.y > height ){
				btmPoints = new Point[] {
					btmLeft,
					btmRight,
					new Point(width, height)
				};
			}else if( btmLeft.y <= 0 ){
				btmPoints = new Point[]{
						new Point(0, 0),
						new Point(width, 0),
						new Point(width, height),
						new Point(0, height)
				};
			}
		}else{
			if( topLeft.y < 0 ){
				topPoints = new Point[] {
						new Point(width, 0),
						topRight,
						topLeft
				};
				btmPoints = null;
			}else if( topLeft.y > 0 && topLeft.y <= height ){
				topPoints = new Point[] {
						new Point(0, 0),
						new Point(width, 0),
						topRight,
						topLeft
				};
			}else if( topLeft.y > height ){
				topPoints = new Point[]{
						new Point(0, 0),
						new Point(width, 0),
						new Point(width, height),
						new Point(0, height)
				};
			}
			
			if( btmRight.y > 0 && btmRight.y <= height ){
				btmPoints = new Point[]{
						btmLeft,
						btmRight,
						new Point(width, height),
						new Point(0, height),
				};
			}else if( btmRight.y > height ){
				btmPoints = new Point[]{
						btmLeft,
						btmRight,
						new Point(0, height),
				};
			}else if( btmRight.y <= 0 ){
				btmPoints = new Point[]{
						new Point(0, 0),
						new Point(width, 0),
						new Point(width, height),
						new Point(0, height)
				};
			}
		}
		
		// 计算对角线的两个坐标
		Point diag1 = new Point( 
				(int)(centerX + radius * sinrot),
				(int)(centerY - radius * cosrot )
				);
		// diag1 and diag3 lie radius from the centre along the normal on either side, and diag2
		// and diag4 a feather further out; they bound the two edge gradients. With rotation 0,
		// centre (400,600), radius 200 and feather 120, diag1 is (400,400) and diag2 (400,280).
		Point diag2 = new Point(
				(int)(centerX + (radius + getFeather( width, height, radius) ) * sinrot),
				(int)(centerY - (radius + getFeather( width, height, radius ) ) * cosrot)
				);
		Point diag3 = new Point(
				(int)(centerX - radius * sinrot),
				(int)(centerY + radius * cosrot)
				);
		Point diag4 = new Point(
				(int)(centerX - (radius + getFeather(width, height, radius)) * sinrot),
				(int)(centerY + (radius + getFeather(width, height, radius)) * cosrot)
				);
		
		// 交换x轴和y轴的坐标值
		if( diag1.y > diag3.y ){
			// The swap makes diag1/diag2 the upper pair, matching topPolygon, and diag3/diag4 the
			// lower pair for btmPolygon.
			int swap;
			swap = diag1.x;
			diag1.x = diag3.x;
			diag3.x = swap;
			
			swap = diag1.y;
			diag1.y = diag3.y;
			diag3.y = swap;
			
			swap = diag2.x;
			diag2.x = diag4.x;
			diag4.x = swap;
			
			swap = diag2.y;
			diag2.y = diag4.y;
			diag4.y = swap;
		}
		
		// The region above the band fades from almost clear at the band edge to maskColor one
		// feather away; CLAMP fills the rest with maskColor.
		if( topPoints != null && topPoints.length > 0 ){
			topPolygon.moveTo(topPoints[0].x, topPoints[0].y);
			for( int ii = 1; ii < topPoints.length; ii++ ){
				topPolygon.lineTo(topPoints[ii].x, topPoints[ii].y);
			}
			topPolygon.close();
			
			// 像素渲染
			int[] points = new int[]{
					Color.argb( 0x0A, 0xFF, 0xFF, 0xFF),
					maskColor
			};
			Shader colorShader = new LinearGradient( diag1.x, diag1.y, diag2.x, diag2.y, points, new float[]{ 0, 1 }, Shader.TileMode.CLAMP);
			maskPaint.setShader( colorShader );
			
			canvas.drawPath(topPolygon, maskPaint);
		}
		
		// Same fade for the region below the band, using the lower gradient pair.
		if( btmPoints != null  && btmPoints.length > 0 ){
			
			btmPolygon.moveTo( btmPoints[0].x, btmPoints[0].y);
			for( int ii = 1; ii < btmPoints.length; ii++ ){
				btmPolygon.lineTo(btmPoints[ii].x, btmPoints[ii].y);
			}
			btmPolygon.close();
			
			// 像素渲染
			int[] points = new int[]{
					Color.argb( 0x0A, 0xFF, 0xFF, 0xFF),
					maskColor
			};
			Shader colorShader = new LinearGradient( diag3.x, diag3.y, diag4.x, diag4.y, points, new float[]{ 0, 1 }, Shader.TileMode.CLAMP);
			maskPaint.setShader( colorShader );
			
			canvas.drawPath(btmPolygon, maskPaint);
		}
	}
	
	// 将原图与模糊层合成到输出画布
	public final void drawBlurredResult( Canvas canvas ){
		Paint imgPaint = new Paint();
		imgPaint.setDither(true);
		imgPaint.setFilterBitmap(true);
		Matrix invertMatrix = new Matrix();
		// The ground image's matrix is followed by the inverse of the overlay's matrix, so where
		// the two match, both bitmaps land at image pixel scale on the output canvas.
		blurEditor.getImageMatrix().invert(invertMatrix);
		Matrix imgMatrix = getGroundImage().getImageMatrix();
		imgMatrix.postConcat(invertMatrix);
		
		// 先绘制原图，再叠加模糊层
		canvas.drawBitmap(getGroundImage().getBitmap(), imgMatrix, imgPaint);
		// Drawn over the original; after applyBlur this bitmap holds the composited blur.
		canvas.drawBitmap(blurEditor.getBitmap(), imgMatrix, imgPaint);
	}
	
	// 计算两指点的中点
	public final void computeMidpoint( PointF pt, PwMotion event ){
		// Averages the first two pointers, so at least two must be down.
		pt.set(( event.getX(0) + event.getX(1) ) / 2, (event.getY(0) + event.getY(1)) / 2);
	}
	
	@Override
	public boolean onCancel() {
		super.onCancel();
		
		// Cancelling the pending refresh stops it from firing after the overlay is removed.
		if(timer != null){
			timer.cancel();
		}
		if(timerTask!= null){
			timerTask.cancel();
		}
		
		touchState = 0;
		applyBlur();
		// 移除模糊编辑层
		if(parentLayout != null && blurEditor != null){
			parentLayout.removeView(blurEditor.getView());
		}
		if(blurredBitmap != null){
			// Recycled only after the final applyBlur has read it.
			blurredBitmap.recycle();
			blurredBitmap = null;
		}
		releaseMenuLayout();
		return true;
	}

	@Override
	public boolean onOk() {
		super.onOk();
		// Any exception or out-of-memory error below falls back to onCancel and reports failure.
		try {
			if(timer != null){
				timer.cancel();
			}
			if(timerTask!= null){
				timerTask.cancel();
			}
			touchState = 0;
			// The blur is applied synchronously, so the overlay holds the final composite before
			// it is drawn.
			applyBlur();
			if(blurEditor != null){
				// The output uses image pixel size, not screen size.
				Bitmap outputBitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
				Canvas imgCanvas = new Canvas( outputBitmap );
				drawBlurredResult( imgCanvas );
				
				Bitmap oldBitmap = this.getGroundImage().getBitmap();
				this.getGroundImage().setBitmap( outputBitmap );
				
				// The replaced ground bitmap is recycled unless it is the same object.
				if(oldBitmap != outputBitmap)
					oldBitmap.recycle();
			}
			parentLayout.removeView(blurEditor.getView());
			
			if(blurredBitmap != null){
				blurredBitmap.recycle();
				blurredBitmap = null;
			}
			releaseMenuLayout();
		} catch (Exception e) {
			e.printStackTrace();
			onCancel();
			return false;
		}
		catch( OutOfMemoryError e ){
			e.printStackTrace();
			onCancel();
			return false;
		}
		
		return true;
	}
	
	@Override
	public void update(int progressValue) {
		// While the slider moves, only the preview mask is redrawn. Progress maps to a diameter
		// that is halved: with range 120..1200, progress 25 gives 1080*25/100+120 = 390, so radius
		// 195.
		progressAdjusted = true;
		touchState = 0;
		radius = progressToValue( progressValue, minRadius, maxRadius) / 2;
		
		// 将掩码缩放到当前大小
		updateMask();
	}

	@Override
	public void stopUpdate(int progressValue, boolean fromUser) {
		progressAdjusted = true;
		// Saved because global mode uses progress/4 as its blur strength.
		progress = progressValue;
		// Skipped while touchState is 2, when a pinch is driving both the radius and the slider.
		if( touchState != 2 ){
			radius = progressToValue( progressValue, minRadius, maxRadius) / 2;
			updateMask();
			scheduleRefresh( true );
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Every touch event cancels the pending refresh, so the blur only runs after the gesture
		// ends.
		if(timer != null){
			timer.cancel();
		}
		if(timerTask!= null){
			timerTask.cancel();
		}
		
		motion.setEvent(event);
		
		// ACTION_MASK strips the pointer index bits so POINTER_DOWN and POINTER_UP match for any
		// finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// touchState 记录编辑状态
			touchPoint.set( motion.getX(), motion.getY());
			touchState = 1;
			updateMask();
			break;
		case MotionEvent.ACTION_MOVE:
			if ( touchState == 1) {// 移动
				int dx = 0, dy = 0;
			    try {
					// If reading the position fails, dx and dy stay 0 and the centre does not move
					// for this event.
					dx = (int) (motion.getX() - touchPoint.x);
				    dy = (int) (motion.getY() - touchPoint.y);
				} catch (Exception e) {
					e.printStackTrace();
				}
			    
			    centerX += dx;
			    centerY += dy;
			    // The base moves by the whole pixels applied, so fractions carry over: a finger
			    // moving 0.6 px per event shifts the centre by 1 px every second event instead of
			    // never.
			    touchPoint.offset( dx, dy );
			} else if( touchState == 2 ){
				// 缩放处理
				float distance = getFingerDistance(motion);
				// The radius grows by the change in finger distance. startDistance advances by the
				// same whole number, so the truncated fraction carries to the next event.
				int delta = (int) (distance - startDistance);
				radius += delta;
				// Clamped to minRadius/2..maxRadius/2, the same range the slider covers.
				if(radius > maxRadius / 2)
					radius = maxRadius / 2;
				if(radius < minRadius / 2)
					radius = minRadius / 2;
				// 同步滑动条进度
				degreeBar.getSeekBar().setProgress(valueToProgress(radius, minRadius / 2, maxRadius / 2));
				startDistance += delta;
				// 旋转处理
				rotation += getRotationDelta(motion);
			}
			
			// Moves redraw only the preview mask.
			updateMask();
			
			break;
		case MotionEvent.ACTION_UP:
			//抬起手指
			touchState = 0;
			// Lifting the last finger schedules the real blur.
			scheduleRefresh(true);
			
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When one of two fingers lifts, dragging resumes from the remaining finger's
			// position, so the centre does not jump.
			touchState = 1;
			touchPoint.set( motion.getXStillDown(), motion.getYStillDown());
			
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// The second finger sets the distance baseline. The following getRotationDelta call
			// runs only to reset lastAngle, so the next move reports only the rotation since now.
			startDistance = getFingerDistance( motion );
			// 记录当前角度作为旋转起点
			getRotationDelta(motion);
			
			touchPoint.set(motion.getX(), motion.getY());
			touchState = 2;
			computeMidpoint(midPoint, motion);
			
			break;
		default:
			break;
		}
		return true;
	}
	
	// 计算两指连线的角度变化
	public final double getRotationDelta( PwMotion motion ){
		double rotValue;
		
		// atan of the slope gives an angle in (-PI/2, PI/2): fingers at (0,0) and (100,100) give
		// PI/4. Nearly vertical pairs (|dx| < 1) are treated as PI/2, and fewer than two pointers
		// give 0.
		if( motion.getPointerCount() >= 2 ){
			double x1, x2, y1, y2;
			
			x1 = motion.getX(0);
			x2 = motion.getX(1);
			
			y1 = motion.getY(0);
			y2 = motion.getY(1);
			
			if( Math.abs( x1 - x2 ) < 1 ){
				rotValue = Math.PI / 2;
			}else{
				rotValue = Math.atan( (y2 - y1) / (x2 - x1));
			}
		}else{
			rotValue = 0;
		}
		
		double angleDelta = rotValue - lastAngle;
		// The baseline is updated on every call, including the single-pointer case.
		lastAngle = rotValue;
		
		return angleDelta;
	}
	
	// 根据不同的模糊形式，计算颜色值
	public final void applyBlur(){
		try{
			// Each call starts from blurredBitmap's pixels, so repeated refreshes do not compound.
			// The focus is given as inner radius radius and outer radius radius plus feather.
			int[] oldBlurredPixels = new int[width * height];
			blurredBitmap.getPixels(oldBlurredPixels, 0, width, 0, 0, width, height);
			if(blurType == BlurType.ByCircle){
				CMTProcessor.blurBackgroundEffectByCircle( oldBlurredPixels, width, height, 
						centerX, centerY, radius, radius + getFeather( width, height, radius));
				
				Bitmap newBlurred = Bitmap.createBitmap( oldBlurredPixels, width, height, Bitmap.Config.ARGB_8888);
				// The new bitmap replaces the overlay's preview mask.
				blurEditor.setBitmap(newBlurred);
				
				blurEditor.refresh();
			}else if(blurType == BlurType.ByLine){
				float rot_offset = (float)rotation;
				CMTProcessor.blurBackgroundEffectByLine( oldBlurredPixels, width, height,
						centerX, centerY, radius, radius + getFeather( width, height, radius ), rot_offset);
				
				Bitmap newBlurred = Bitmap.createBitmap( oldBlurredPixels, width, height, Bitmap.Config.ARGB_8888);
				blurEditor.setBitmap(newBlurred);
				
				blurEditor.refresh();
			}else if(blurType == BlurType.ByGlobal){
				int[] oldPixels = new int[ width * height ];
				sourceBitmap.getPixels(oldPixels, 0, width, 0, 0, width, height);
				// Global mode blurs the source with strength progress/4; progress 25 gives 6.
				CMTProcessor.fastAverageBlur(oldPixels, width, height, progress/4);
				
				Bitmap blurBmp = Bitmap.createBitmap(oldPixels, width, height, Bitmap.Config.ARGB_8888);
				blurEditor.setBitmap(blurBmp);
				
				blurEditor.refresh();
			}
		}catch( Exception exp ){
			// Other exceptions are only logged; out-of-memory errors go to ErrorHandler.
			exp.printStackTrace();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			ErrorHandler.handleOutOfMemory(getScreenControl());
		}
	}
	// 创建并初始化刷新定时器
	public final void createRefreshTask(){
		timerTask = new TimerTask() {
			
			@Override
			public void run() {
				// Posting message 0 rather than calling applyBlur keeps the bitmap work off the
				// timer thread.
				handler.sendEmptyMessageDelayed(0, 0);
			}
		};
	}
	public void scheduleRefresh( boolean immediate ){
		// A new Timer is made each time; callers cancel the previous one.
		timer = new Timer();
		createRefreshTask();
		
		if( immediate ){
			timer.schedule(timerTask, 0);
		}else{
			timer.schedule(timerTask, 0);
		}
	}
	
	// 计算两指间的距离
	public final float getFingerDistance( PwMotion event ){
		// Euclidean distance between the first two pointers; offsets of 3 and 4 give 5.
		double distX = event.getX(0) - event.getX(1);
		double distY = event.getY(0) - event.getY(1);
		
		double fDist = distX * distX + distY * distY;
		return (float)Math.sqrt( fDist );
	}
	
	
	// 更新掩码效果
	public final void updateMask(){
		try {
			// The mask is drawn on a fresh mutable copy of the source, so the preview shows the
			// source under a translucent mask rather than blurred pixels.
			Bitmap maskBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
			Canvas maskCanvas = new Canvas( maskBitmap );
			if( blurType == BlurType.ByCircle ){
				// 圆形填充颜色
				RadialGradient radialColor = new RadialGradient(centerX, centerY, 
						radius + getFeather(width, height, radius), 
						new int[]{0, Color.argb( 10, 255, 255, 255 ), maskColor},
						new float[]{0, radius * 1.0f / (radius + getFeather(width, height, radius)), 1},
						Shader.TileMode.CLAMP);
				
				// Gradient stops are transparent at the centre, almost clear at radius and
				// maskColor at radius plus feather; radius 200 with feather 120 puts the middle
				// stop at 200/320 = 0.625.
				maskPaint.setShader(radialColor);
				
				// 圆的半径取到最远角的距离，保证覆盖整张图
				Point farCorner = new Point(0, 0);
				// The circle reaches the corner diagonally opposite the centre's quadrant so that
				// it covers the whole image; when the centre is in the bottom-right quadrant the
				// corner stays (0,0).
				if( centerX <= width / 2 && centerY <= height / 2 ){
					farCorner = new Point(width, height);
				}else if( centerX >= width / 2 && centerY <= height / 2 ){
					farCorner = new Point(0, height);
				}else if( centerX <= width / 2 && centerY >= height / 2 ){
					farCorner = new Point(width, 0);
				}
				
				int canvasRadius;
				canvasRadius = (int)Vec2.distance(new Point(centerX, centerY), farCorner);
				// Two extra pixels cover the truncation of the distance to int.
				canvasRadius += 2;
				maskCanvas.drawCircle(centerX, centerY, canvasRadius, maskPaint);
				blurEditor.setBitmap(maskBitmap);
			}else if( blurType == BlurType.ByLine ){
				// 设置角度的正弦和余弦值
				float sinrot = (float)Math.sin(rotation);
				float cosrot = (float)Math.cos(rotation);
				
				// 中心线在旋转坐标系下的位置
				float left = - centerX * sinrot + centerY * cosrot;
				// left is the centre's position along the band's normal, matching the start
				// argument drawLineMask expects.
				drawLineMask( maskCanvas, cosrot, sinrot, left, radius, maskPaint);
				
				blurEditor.setBitmap(maskBitmap);
			}else if( blurType == BlurType.ByGlobal ){
				// 全局模糊不需要遮罩
				
			}
			// In global mode the overlay bitmap is left as it is and only refreshed.
			blurEditor.refresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
		catch( OutOfMemoryError exp ){
			exp.printStackTrace();
			ErrorHandler.handleOutOfMemory(getScreenControl());
		}
		
	}
	@Override
	public void onBlurTypeChanged(BlurBarLayout.BlurType newType ) {
		// 取消计时器操作
		if(timer != null){
			timer.cancel();
		}
		if(timerTask!= null){
			timerTask.cancel();
		}
		
		if( newType == BlurType.ByCircle ){
			setType(60);
			
		}else if( newType == BlurType.ByLine ){
			setType(61);
			
		}else if( newType == BlurType.ByGlobal ){
			setType(62);
		}
		
		blurType = newType;
		
		// If the slider was never touched, progress takes the initial value so global mode still
		// has a strength.
		if(! progressAdjusted  ){
			progress = initialProgress;
		}
		
		// The new mode's preview is drawn, then the blur is scheduled straight away.
		updateMask();
		// 延迟更新数据
		scheduleRefresh( true );
	}
}
