/*
 * Shows a bitmap through a GL color filter and lets the user swipe sideways between entries of
 * filterList, drawing the current and neighbouring filter split at a movable boundary. Drags set
 * boundOffset, within -1 to 1, and the filter pair. Releases start a Timer that steps boundOffset
 * to an edge, and reaching an edge may move currentIndex and report it through handler to the
 * PageChangeListener. The GL thread owns the texture: updateBitmap marks it dirty and onDrawFrame
 * uploads it again before drawing. Touch, timer and GL threads share boundOffset, currentIndex and
 * the state fields, several marked volatile.
 */
package cn.garrilix.motu.filterdetail.view;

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
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.editor.Logger;
import app.editor.FilterItem;
import app.editor.PhotoFilter;

/**
 * 左右滑动切换颜色滤镜的GL预览控件，滑动时按分界位置同时绘制相邻两个滤镜的效果
 */
public class ColorPhotoFilterView extends GLSurfaceView implements GLSurfaceView.Renderer {
    public PhotoFilter gpuFilter;
    public Bitmap bitmap;
    public FloatBuffer vertexBuffer;
    public FloatBuffer textureBuffer;
    public int surfaceWidth;
    public GestureDetector gestureDetector;
    /**
     * scrollLeftState and scrollRightState mark the direction of the current drag, stateIdle means
     * no drag, and startPage is set on finger down; targetPage is compared against centerPage (no
     * fling), flingLeftPage or flingRightPage, and scheduleAutoBack's first argument against
     * leftEdgePage or rightEdgePage.
     */
    public int scrollLeftState = 2;
    public int scrollRightState = 3;
    public int stateIdle = 0;
    public int startPage = 1;
    public volatile int scrollState = stateIdle;
    public int centerPage = 0;
    public int flingLeftPage = 1;
    public int flingRightPage = 2;
    public volatile int targetPage = 0;
    /**
     * Split position passed to gpuFilter.setBound; -1 and 1 are the resting edges where every
     * animation stops.
     */
    public volatile float boundOffset = -1.0f;
    public int leftEdgePage = 1;
    public int rightEdgePage = 2;
    public volatile boolean animating = false;
    /**
     * Set by updateBitmap or onSurfaceCreated and cleared in onDrawFrame once the texture has been
     * rebuilt on the GL thread.
     */
    public boolean bitmapDirty = false;


    //纹理坐标与顶点坐标
    public float textureCoords[] = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f};
    /**
     * Corners run bottom-left, bottom-right, top-left, top-right; paired with textureCoords, the
     * top edge samples t = 0, the bitmap's first row as GLUtils uploads it, so the image appears
     * upright.
     */
    public float vertexCoords[] = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f};

    public int textureId;

    /**
     * Index into filterList of the filter at rest; written by the timer threads and read by
     * onScroll.
     */
    public volatile int currentIndex = 0;

    public PhotoFilter getGPUImageFilter() {
        return gpuFilter;
    }

    public ColorPhotoFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public List<FilterItem> filterList;

    public final void initBuffers() {
        // Four bytes per float; GLES20 reads vertex data from direct, native-order buffers, and
        // position(0) rewinds after put so drawing starts at the first coordinate.
        vertexBuffer = ByteBuffer.allocateDirect(vertexCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertexCoords).position(0);

        textureBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(textureCoords).position(0);
    }

    //快速滑动松手后，动画切换到下一页或上一页
    public final void scheduleFling(final int page) {
        // Each fling gets its own Timer thread, which steps boundOffset by 0.2 every 20 ms until
        // it passes an edge and then cancels itself. Example: after a left fling released at 0.5,
        // the values go 0.3, 0.1, … and reach about -1.1 on the eighth tick, about 160 ms.
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            public void run() {
                animating = true;
                if (page == flingLeftPage) {
                    boundOffset -= 0.2f;
                    Logger.debug("flingToNext", "mBound=" + boundOffset);
                    // The filter gets the clamped value, while boundOffset itself may overshoot
                    // past the edge until the next drag sets it again.
                    gpuFilter.setBound(boundOffset <= -1.0f ? -1.0f : boundOffset);
                    requestRender();
                    if (boundOffset <= -1.0f) {
                        // A left fling commits to the next filter, wrapping from the last index to
                        // 0.
                        currentIndex++;
                        if (currentIndex >= filterList.size()) {
                            currentIndex = 0;
                        }
                        // Reset so the next release without a fling takes the auto-back path.
                        targetPage = centerPage;
                        animating = false;
                        // The new index travels as msg.what, so the listener runs on the handler's
                        // thread, not on this timer thread.
                        handler.sendEmptyMessage(currentIndex);
                        t.cancel();
                    }
                } else {
                    boundOffset += 0.2f;
                    gpuFilter.setBound(boundOffset >= 1.0f ? 1.0f : boundOffset);
                    Logger.debug("flingToNext", "mBound=" + boundOffset);
                    requestRender();
                    if (boundOffset >= 1.0f) {
                        // A right fling commits to the previous filter, wrapping from 0 to the
                        // last index.
                        currentIndex--;
                        if (currentIndex < 0) {
                            currentIndex = filterList.size() - 1;
                        }
                        targetPage = centerPage;
                        animating = false;
                        handler.sendEmptyMessage(currentIndex);
                        t.cancel();
                    }
                }
            }
        }, 20, 20);
    }

    public final void scheduleAutoBack(final int autoIndex, final int pageState) {
        // Snaps to an edge after a slow release, stepping 0.1 every 40 ms toward the edge the
        // caller picked. The index changes only when that edge is the far side of the drag: a left
        // drag, which starts at 1, ending at -1 moves to the next filter, and a right drag,
        // starting at -1, ending at 1 moves to the previous one. Otherwise the listener receives
        // the unchanged index.
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            public void run() {
                animating = true;
                if (autoIndex == leftEdgePage) {
                    boundOffset -= 0.10f;
                    Logger.debug("autoBack", "mBound=" + boundOffset);
                    gpuFilter.setBound(boundOffset <= -1.0f ? -1.0f : boundOffset);
                    requestRender();
                    if (boundOffset <= -1.0f) {
                        if (pageState == scrollLeftState) {
                            currentIndex++;
                            if (currentIndex >= filterList.size()) {
                                currentIndex = 0;
                            }
                        }
                        animating = false;
                        handler.sendEmptyMessage(currentIndex);
                        t.cancel();
                    }
                } else {
                    boundOffset += 0.10f;
                    gpuFilter.setBound(boundOffset >= 1.0f ? 1.0f : boundOffset);
                    Logger.debug("autoBack", "mBound=" + boundOffset);
                    requestRender();
                    if (boundOffset >= 1.0f) {
                        if (pageState == scrollRightState) {
                            currentIndex--;
                            if (currentIndex < 0) {
                                currentIndex = filterList.size() - 1;
                            }
                        }
                        animating = false;
                        handler.sendEmptyMessage(currentIndex);
                        t.cancel();
                    }
                }
            }
        }, 20, 40);
    }

    public final void initView() {
        // EGL settings must be made before setRenderer and setRenderMode only after it; the config
        // asks for 8-bit RGBA, a 16-bit depth buffer and no stencil, on a transparent surface
        // placed above the window.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        setZOrderOnTop(true);
        initBuffers();
        setRenderer(this);
        // Frames are drawn only on requestRender, which drags, animations and updateBitmap call.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        gestureDetector = new GestureDetector(getContext(), new ScrollGestureListener());
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Touches are consumed but ignored until onSurfaceCreated has made the filter.
                if (gpuFilter == null) {
                    return true;
                }
                // While an animation runs, gestures are not fed, so a new drag cannot move
                // boundOffset under the timer.
                if (!animating) {
                    gestureDetector.onTouchEvent(event);
                }
                if (action == MotionEvent.ACTION_UP) {
                    Logger.debug("PhotoFilterView", "ACTION_UP,mBound=" + boundOffset);
                    // Without a fling (targetPage still centerPage), the side of the split picks
                    // the edge, and passing the middle completes the switch. Example: a right drag
                    // released at -0.3 returns to -1 and keeps the filter, while one released at
                    // 0.2 goes to 1 and moves to the previous filter.
                    if (scrollState == scrollRightState || scrollState == scrollLeftState) {
                        if (targetPage == centerPage) {
                            if (boundOffset < 0) {
                                Logger.debug("PhotoFilterView", "在渲染左侧松手，则自动回到最左侧位置");
                                scheduleAutoBack(leftEdgePage, scrollState);
                            } else {
                                Logger.debug("PhotoFilterView", "在渲染右侧松手，则自动回到最右侧位置");
                                scheduleAutoBack(rightEdgePage, scrollState);
                            }
                        } else {
                            scheduleFling(targetPage);
                        }
                        // Cleared so a later tap without a drag does not start another animation.
                        scrollState = stateIdle;
                    }
                }
                return true;
            }
        });
    }

    //初始化可切换的滤镜参数列表
    public void initFilterList() {
        // Six entries of three floats each, handed to the filter through setParams; onScroll and
        // the timers index this list, so it must be filled before the first drag.
        filterList = new ArrayList<FilterItem>();
        FilterItem item1 = new FilterItem();
        item1.params = new float[]{0.0f, 0.0f, 0.0f};
        filterList.add(item1);
        FilterItem item2 = new FilterItem();
        item2.params = new float[]{0.9444f, 0.072222225f, 1.0f};
        filterList.add(item2);
        FilterItem item3 = new FilterItem();
        item3.params = new float[]{0.6666667f, 0.9444444f,
                2.0f};
        filterList.add(item3);
        FilterItem item4 = new FilterItem();
        item4.params = new float[]{0.1833f, 0.5f, 2.0f};
        filterList.add(item4);
        FilterItem item5 = new FilterItem();
        item5.params = new float[]{0.5f, 0.6667f, 2.0f};
        filterList.add(item5);
        FilterItem item6 = new FilterItem();
        item6.params = new float[]{0.0417f, 0.1667f, 2.0f};
        filterList.add(item6);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Logger.debug("PhotoFilterView", "onSurfaceCreated");
        // The filter object is created once and survives a new context, but init runs on every
        // one, since GL objects from a lost context no longer exist.
        if (gpuFilter == null) {
            gpuFilter = new PhotoFilter(getContext());
        }
        gpuFilter.init();
        // A new GL context holds no texture yet; upload the current bitmap again.
        textureId = 0;
        // A bitmap given through setBitmap reaches the GPU here, because setBitmap neither marks
        // it dirty nor requests a render.
        if (bitmap != null) {
            bitmapDirty = true;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Logger.debug("onSurfaceChanged", "width=" + width + ",height=" + height);
        // Only the width is kept; onScroll divides drag distance by it.
        surfaceWidth = width;
    }

    /**
     * The upload itself waits for the next onDrawFrame on the GL thread.
     */
    public void updateBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        bitmapDirty = true;
        requestRender();
    }

    public int createTexture() {
        // Returns 0 when glGenTextures yields no name, which onDrawFrame treats as nothing to
        // draw; otherwise the new name stays bound with the bitmap uploaded at level 0.
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        if (texture[0] != 0) {
            //绑定生成图像纹理
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
            //配置纹理缩小过滤，最近点采样
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                    GLES20.GL_NEAREST);
            //配置纹理放大过滤，线性混合
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                    GLES20.GL_LINEAR);
            //配置纹理之边界环绕规则
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                    GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                    GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        }
        if (texture[0] == 0) {
            return texture[0];
        } else {
            return texture[0];
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        Logger.debug("PhotoFilterView", "onDrawFrame");
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Deleting the previous texture before creating the next keeps a single texture per view.
        if (bitmapDirty) {
            if (textureId != 0) {
                GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            }
            textureId = createTexture();
            bitmapDirty = false;
        }
        // Skips drawing until a texture exists and onSurfaceCreated has made the filter.
        if (textureId != 0 && vertexBuffer != null && textureBuffer != null && gpuFilter != null) {
            gpuFilter.draw(textureId, vertexBuffer, textureBuffer);
        }
    }

    public List<FilterItem> getFilterList() {
        return filterList;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always square, ignoring the parent's specs: screen width minus 25 dp on each side.
        // Example: a 1080 px screen where dpToPx returns 75 gives 1080 − 150 = 930 px.
        int width = DisplayUtils.sScreenWidth - 2 * DisplayUtils.dpToPx(25.0f);
        setMeasuredDimension(width, width);
    }

    public PageChangeListener pageListener;

    public void setOnPageChnageListener(PageChangeListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Built without a Looper argument, so it posts to the looper of the thread that constructs the
     * view, moving page changes off the Timer threads.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int index = msg.what;
            if (pageListener != null) {
                pageListener.onPageChanged(index);
            }
        }
    };

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * 监听页面变化的回调接口
     */
    public interface PageChangeListener {
        void onPageChanged(int index);
    }

    /**
     * Turns drags into boundOffset and a filter pair, and flings into targetPage; it receives
     * events only while no animation is active.
     */
    public class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

        public float downX;
        public float currentX;
        public int flingMinDistance = 20;
        public int flingMinSpeed = 3000;

        @Override
        public boolean onDown(MotionEvent e) {
            // Raw screen X, so the drag distance does not depend on where the view sits.
            downX = e.getRawX();
            // Marks a touch in progress; only onScroll switches it to a direction state, which
            // ACTION_UP requires before animating.
            scrollState = startPage;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            currentX = e2.getRawX();
            float disX = currentX - downX;
            // A 10 px dead zone ignores jitter, and the distance is doubled so half the surface
            // width covers the whole range. Example: width 1000, drag right 250 px gives disX 500
            // and boundOffset -1 + 0.5 = -0.5.
            if (disX > 10) {
                disX *= 2;
                Logger.debug("onScroll", "右滑动,disX=" + disX / surfaceWidth);
                scrollState = scrollRightState;
                boundOffset = -1 + disX / surfaceWidth;
                gpuFilter.setBound(boundOffset);
                FilterItem front = filterList.get(currentIndex % filterList.size());
                // Adding size before the modulo keeps the previous index non-negative when
                // currentIndex is 0.
                FilterItem second = filterList.get((currentIndex + filterList.size() - 1) % filterList.size());
                gpuFilter.setParams(front, second);
                requestRender();
            } else if (disX < -10) {
                disX *= 2;
                Logger.debug("onScroll", "左滑动,disX=" + disX / surfaceWidth);
                scrollState = scrollLeftState;
                // Left drags start from 1 and move toward -1; the next filter is passed first
                // here, the reverse of the right-drag order.
                boundOffset = 1 + disX / surfaceWidth;
                gpuFilter.setBound(boundOffset);
                FilterItem front = filterList.get(currentIndex % filterList.size());
                FilterItem second = filterList.get((currentIndex + 1) % filterList.size());
                gpuFilter.setParams(second, front);
                requestRender();
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Both a 20 px view-local distance and 3000 px/s horizontal speed are needed;
            // otherwise targetPage stays centerPage and the release takes the auto-back path.
            float speed = Math.abs(velocityX);
            if (e1.getX() - e2.getX() > flingMinDistance && speed > flingMinSpeed) {
                Logger.debug("onFling", "向左快速滑动，speed=" + speed);
                targetPage = flingLeftPage;//下一页
            } else if (e2.getX() - e1.getX() > flingMinDistance && speed > flingMinSpeed) {
                Logger.debug("onFling", "向右快速滑动，speed=" + speed);
                targetPage = flingRightPage;//上一页
            }
            return true;
        }
    }
}
