/*
 * Shows a list of bitmaps on an OpenGL ES 2.0 surface and lets the user swipe between them,
 * drawing the current image together with its neighbour through the filter program at a moving
 * boundary. Touches go to a GestureDetector: a scroll sets offset and the pair of bitmaps and
 * requests a render, while a fling only records its direction in currentPage. On finger up, the
 * touch listener starts a Timer animation that steps offset to -1 or 1, then updates position and
 * posts the new index to pageHandler, which tells the listener. onDrawFrame reloads textures when
 * flagged and draws the current texture, with the next one as the second texture. setbitmapArray
 * must be called before touches or setBitmaps, since both index into bitmapList.
 */
package cn.garrilix.motu.filterdetail.view;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cn.garrilix.lib.utils.DisplayUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.editor.Logger;
import app.editor.ColorFilterProgram;

/**
 * 画效果滤镜View类
 */
public class ImageFilterView extends GLSurfaceView implements GLSurfaceView.Renderer {

	private static final String TAG = "ImageFilterView";

	// data
	List<Bitmap> bitmapList;
	int[] textureIds;

	/**
	 * dragState takes one of these values: 0 before any touch, 1 after a finger goes down, and 2
	 * or 3 once a scroll passes 10 px to the left or right.
	 */
	private int leftDragState = 2;
	private int rightDragState = 3;
	private int defaultState = 0;
	private int idleState = 1;

	int dragState = defaultState;

	int homePage = 0; // 主界面

	/**
	 * Values that onFling stores in currentPage; currentPage equal to homePage (0) means no fling
	 * was recorded.
	 */
	private int flingLeftState = 1;
	private int flingRightState = 2;

	// Render
	private ColorFilterProgram filterRenderer;

	private int currentPage = 0;

	/**
	 * The boundary value passed to setBoundAndType; the animations clamp it to -1..1, and -1 and 1
	 * are the resting ends at which they stop.
	 */
	private float offset = -1;
	/**
	 * Targets for animateAutoBack: leftPage ends at offset -1, and any other value ends at 1.
	 */
	private int leftPage = 1; // 左边的界面
	private int rightPage = 2; // 右边的界面

	// Gesture Detect
	private GestureDetector gestureDetector;

	// Animate
	boolean animating = false;

	/**
	 * Set by setBitmaps on the caller's thread and cleared in onDrawFrame on the GL thread after
	 * the textures are rebuilt.
	 */
	boolean needsTextureUpdate = false;

	private Bitmap currentBitmap;
	private Bitmap nextBitmap;
	private int surfaceWidth;

	/**
	 * Built on the thread that creates the view, so the Timer tasks reach the listener through
	 * this Handler rather than calling it from the Timer thread.
	 */
	Handler pageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what carries position, the bitmap index, not one of the page states.
			int currentPage = msg.what;
			if (pageChangeListener != null) {
				pageChangeListener.onPageChanged(currentPage);
			}
		}
	};

	private OnPageChangeListener pageChangeListener;

	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;

	/**
	 * The texture t axis is flipped against vertexCoords, so bitmap row 0 lands at the top of the
	 * quad; both arrays list corners as bottom-left, bottom-right, top-left, top-right.
	 */
	private float[] textureCoords = new float[] { 0.0f, 1.0f, 1.0f, 1.0f, 0.0f,
			0.0f, 1.0f, 0.0f };
	private float[] vertexCoords = new float[] { -1.0f, -1.0f, 1.0f, -1.0f,
			-1.0f, 1.0f, 1.0f, 1.0f };

	/**
	 * Index in bitmapList of the image shown at rest; the animations wrap it at both ends of the
	 * list.
	 */
	private int position = 0;

	private float downX;

	private float currentX;

	public ImageFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	private class ScrollGestureListener extends
			GestureDetector.SimpleOnGestureListener {

		/**
		 * Thresholds in pixels and pixels per second; a fling must exceed both to count.
		 */
		private int minDragDistance = 20;
		private int minFlingVelocity = 3000;

		@Override
		public boolean onDown(MotionEvent e) {
			// Raw screen X, so onScroll measures the whole drag from the press point.
			downX = e.getRawX();
			dragState = idleState;
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			try {
				// 左手势
				float currentFlingDistance = e1.getX() - e2.getX();
				float absVelocityX = Math.abs(velocityX);

				// Example: e1 x 400, e2 x 300 at -4000 px/s gives distance 100 > 20 and speed 4000
				// > 3000, so a left fling. Shorter or slower flings leave currentPage unchanged,
				// and the release then falls back to auto-back.
				if (currentFlingDistance > minDragDistance
						&& absVelocityX > minFlingVelocity) {
					Logger.debug("onFling", "向左快速滑动，speed=" + absVelocityX);
					currentPage = flingLeftState;
				}
				// 右手势
				else if (-currentFlingDistance > minDragDistance
						&& absVelocityX > minFlingVelocity) {
					Logger.debug("onFling", "向右快速滑动，speed=" + absVelocityX);
					currentPage = flingRightState;
				}
			} catch (Exception e) {
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			currentX = e2.getRawX();
			float disX = currentX - downX;
			// Moves within 10 px of the press do nothing, so a tap does not shift the boundary.
			if (disX > 10) {
				// 向右滑动
				disX = 2 * disX;

				Logger.debug("onScroll", "右滑动,disX=" + disX / surfaceWidth);
				dragState = rightDragState;
				// 单侧移动距离为 1，所以 disX 要先乘以 2 再除以 surfaceWidth
				offset = -1 + disX / surfaceWidth;
				filterRenderer.setBoundAndType(offset, 0);
				currentBitmap = bitmapList.get(position % bitmapList.size());
				// Previous image; adding the size before the modulo keeps the index non-negative,
				// so with 5 bitmaps position 0 gives 4.
				nextBitmap = bitmapList.get((position + bitmapList.size() - 1) % bitmapList.size());
				requestRender();
			} else if (disX < -10) {
				// 向左滑动
				disX = 2 * disX;

				Logger.debug("onScroll", "左滑动,disX=" + disX / surfaceWidth);
				dragState = leftDragState;
				// 单侧移动距离为 1，所以 disX 要先乘以 2 再除以 surfaceWidth
				offset = 1 + disX / surfaceWidth;
				filterRenderer.setBoundAndType(offset, 1);
				currentBitmap = bitmapList.get(position % bitmapList.size());
				// Next image, which wraps to index 0 after the last.
				nextBitmap = bitmapList.get((position + 1) % bitmapList.size());
				requestRender();
			}

			return true;
		}
	}

	private void initBuffers() {
		// Four bytes per float, in a direct buffer with native byte order as GLES reads it;
		// position(0) rewinds after the put so drawing starts at the first coordinate.
		vertexBuffer = ByteBuffer.allocateDirect(vertexCoords.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		vertexBuffer.put(vertexCoords).position(0);

		textureBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		textureBuffer.put(textureCoords).position(0);
	}

	/**
	 * 自动回弹
	 */
	private void animateAutoBack(final int target, final int nextPosition) {

		// After 20 ms, and then every 40 ms on the Timer's own thread, offset moves 0.1 toward the
		// target end; the task cancels its timer once the end is reached.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				animating = true;

				// 回弹到最左侧位置
				if (target == leftPage) {
					offset = offset - 0.1f;
					Logger.debug("autoBack", "mBound=" + offset);
					// The type is 1 for a drag that started leftward (toward the next image) and 0
					// otherwise, matching what onScroll used.
					filterRenderer.setBoundAndType(
							offset <= -1 ? -1 : offset,
							nextPosition == leftDragState ? 1.0f : 0.0f);
					requestRender();
					// Example: a release at -0.35 takes seven ticks to reach -1.05, which is drawn
					// clamped at -1.
					if (offset <= -1) {

						// 松手前是向左滑动，则切换到下一张图片
						if (nextPosition == leftDragState) {
							position += 1;
							if (position >= bitmapList.size()) {
								position = 0;
							}
						}

						animating = false;
						// Sent even when position is unchanged, so the listener hears about every
						// settle.
						pageHandler.sendEmptyMessage(position);
						timer.cancel();
					}
				}

				// 回弹到最右侧位置
				else {

					offset = offset + 0.1f;
					filterRenderer.setBoundAndType(
							offset >= 1 ? 1 : offset,
							nextPosition == leftDragState ? 1.0f : 0.0f);
					Logger.debug("autoBack", "mBound=" + offset);
					requestRender();
					if (offset >= 1) {
						// 松手前是向右滑动，则切换到上一张图片
						if (nextPosition == rightDragState) {
							position -= 1;
							if (position < 0) {
								position = bitmapList.size() - 1;
							}
						}
						animating = false;
						pageHandler.sendEmptyMessage(position);
						timer.cancel();
					}
				}

			}
		}, 20, 40);
	}

	/**
	 * 动画 fling 到某个位置
	 */
	private void animateFling(final int target) {
		// Steps twice as far (0.2), twice as often (every 20 ms), and always changes position
		// whatever distance was dragged.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				animating = true;

				// 如果是往左 Fling
				if (target == flingLeftState) {
					offset = offset - 0.2f;
					Logger.debug("flingToNext", "mBound=" + offset);
					filterRenderer.setBoundAndType(
							offset <= -1 ? -1 : offset, 1.0f);
					requestRender();

					if (offset <= -1) {
						position += 1;
						if (position >= bitmapList.size()) {
							position = 0;
						}
						// Resets the recorded fling, so the next release uses auto-back unless
						// another fling is detected.
						currentPage = homePage;
						animating = false;

						pageHandler.sendEmptyMessage(position);
						timer.cancel();
					}
				}

				// 往右fling
				else {
					offset = offset + 0.2f;
					filterRenderer.setBoundAndType(
							offset >= 1 ? 1 : offset, 0.0f);
					Logger.debug("flingToNext", "mBound=" + offset);
					requestRender();

					if (offset >= 1) {
						position -= 1;
						if (position < 0) {
							position = bitmapList.size() - 1;
						}
						currentPage = homePage;
						animating = false;

						pageHandler.sendEmptyMessage(position);
						timer.cancel();
					}
				}
			}

		}, 20, 20);
	}

	/**
	 * 初始化
	 */
	private void initView() {

		// 判断是否支持 OpenGL ES 2.0
		if (!isGlEs2Supported(getContext())) {
			// Thrown from the constructor, so inflating the view fails on such devices.
			throw new IllegalStateException(
					"OpenGL ES 2.0 is not supported on this phone.");
		}

		setEGLContextClientVersion(2);
		// 8-bit RGBA with a 16-bit depth buffer and no stencil; the alpha channel, the translucent
		// format and the top z-order let content behind the surface show through.
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);

		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		setZOrderOnTop(true);

		// deal with initailize for float buffer
		initBuffers();

		setRenderer(this);

		// Render the view only when there is a change in the drawing data
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		gestureDetector = new GestureDetector(getContext(),
				new ScrollGestureListener());

		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();

				// Until onSurfaceCreated builds the renderer, touches are consumed and ignored.
				if (filterRenderer == null) {
					return true;
				} else {
					// 动画进行中不处理手势
					if (!animating) {
						gestureDetector.onTouchEvent(event);
					} else {
						// Touches during an animation are consumed and dropped, including the up
						// event, so no second animation starts over the running one.
						return true;
					}
				}

				switch (action) {
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					Logger.debug(TAG, "ACTION_UP,mBound=" + offset);

					// 如果是手指释放,则根据
					// 1. 滑动方向
					// 2. 滑动距离
					// 3. 滑动释放时速度
					// 来决策回弹到左右，哪个，或者自动切换到下一个图片

					if (dragState == rightDragState
							|| dragState == leftDragState) {

						// With no fling recorded, the sign of offset picks the end: a 100 px right
						// drag on a 1000 px surface leaves -0.8, which settles back to -1.
						if (currentPage == homePage) {
							if (offset < 0) {
								Logger.debug(TAG,
										"在渲染左侧松手，则自动回到最左侧位置");
								animateAutoBack(leftPage, dragState);
							} else {
								Logger.debug(TAG,
										"在渲染右侧松手，则自动回到最右侧位置");
								animateAutoBack(rightPage, dragState);
							}
						} else {

							// 快速滑动则切换到相邻图片
							animateFling(currentPage);
						}
					}
					break;
				}

				return true;
			}
		});
	}

	private void loadTextures() {
		// One texture per bitmap in list order, so textureIds[i] belongs to bitmapList.get(i);
		// this runs on the GL thread because it is called from onDrawFrame.
		textureIds = new int[bitmapList.size()];
		for (int i = 0; i < bitmapList.size(); i++) {
			textureIds[i] = createTexture(bitmapList.get(i));

			Logger.debug(TAG, "mTextureId[" + i + "]=" + textureIds[i]);
		}
	}

	/**
	 * 通过普通bitmap 产生 textture id
	 */
	public int createTexture(Bitmap bitmap) {
		// Nearest filtering for minification, linear for magnification, clamped edges; a null
		// bitmap gets a texture with no image, and 0 comes back when generation fails.
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		if (textures[0] != 0) {
			GLES20.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
			GLES20.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			GLES20.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
					GL10.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
					GL10.GL_CLAMP_TO_EDGE);
			if (bitmap != null) {
				GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			}
		}
		if (textures[0] == 0) {
			return textures[0];
		}
		return textures[0];
	}

	private boolean isGlEs2Supported(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// reqGlEsVersion packs the major version in the upper 16 bits, so 0x20000 means 2.0.
		return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
	}

	public void setBitmaps(Bitmap leftBitmap, Bitmap rightBitmap) {
		// Both bitmaps must be elements of bitmapList, since onDrawFrame finds their textures with
		// indexOf.
		this.currentBitmap = leftBitmap;
		this.nextBitmap = rightBitmap;

		// 强制更新texture
		needsTextureUpdate = true;
		requestRender();
	}

	// The main drawing method
	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		// Textures are uploaded here because GL calls need the GL thread's context; setBitmaps
		// only raises the flag.
		if (needsTextureUpdate) {
			loadTextures();
			needsTextureUpdate = false;
		}

		// 绘制普通图片
		if (bitmapList != null && bitmapList.size() > 0) {
			if (filterRenderer != null) {

				// The current texture is drawn as the main image and the next one is bound as the
				// second texture; a zero current id skips drawing.
				int currentIndex = bitmapList.indexOf(currentBitmap);
				int nextIndex = bitmapList.indexOf(nextBitmap);
				int curTextureId = textureIds[currentIndex];
				int nextTextureId = textureIds[nextIndex];

				filterRenderer.setTextureId(nextTextureId);
				if (curTextureId != 0) {
					if (vertexBuffer != null && textureBuffer != null) {
						Logger.debug(TAG, "curTextureId=" + curTextureId + ",nextTextureId="
								+ nextTextureId);
						filterRenderer.draw(
								curTextureId, vertexBuffer,
								textureBuffer);
					}
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view is always a square as wide as the screen minus 25 dp per side and ignores the
		// measure specs: a 1080 px screen at density 3 gives 1080 - 150 = 930.
		int size = DisplayUtils.sScreenWidth - DisplayUtils.dpToPx(25.0f) * 2;
		setMeasuredDimension(size, size);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Logger.debug("onSurfaceChanged", "width=" + width + ",height=" + height);
		// onScroll divides by this, and it stays 0 until the first surface change.
		surfaceWidth = width;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Logger.debug("PhotoFilterView", "onSurfaceCreated");

		// Built on the first surface only; later surfaces reuse the same program object.
		if (filterRenderer == null) {
			filterRenderer = new ColorFilterProgram(getContext());

			filterRenderer.init();
		}
	}

	public void setOnPageChnageListener(OnPageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}

	/**
	 * 切换页面的监听事件
	 * 
	 */
	public interface OnPageChangeListener {

		/**
		 * 当前在某页面，或者回到某个页面
		 */
		void onPageChanged(int page);
	}

	/**
	 * Stores the list as given; call setBitmaps afterwards so textures are built for it.
	 */
	public void setbitmapArray(List<Bitmap> mPictures) {
		bitmapList = mPictures;
	}
}
