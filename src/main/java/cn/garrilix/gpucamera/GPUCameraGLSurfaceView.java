/*
 * A GLSurfaceView whose size is set by code through resizeView instead of by layout measurement,
 * optionally switched to on-demand rendering once a renderer is attached.
 */
package cn.garrilix.gpucamera;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class GPUCameraGLSurfaceView extends GLSurfaceView {

	private int mViewWidth = 0;
	private int mViewHeight = 0;
	private boolean mRenderWhenDirty = false;

	public GPUCameraGLSurfaceView(Context context) {
		super(context);
		// Frames are drawn only when requestRender() is called, not continuously.
		// Applied in setRenderer, once the render thread exists.
		mRenderWhenDirty = true;
	}

	/**
	 * Only the one-argument constructor sets the flag, so views inflated from XML keep continuous
	 * rendering.
	 */
	@Override
	public void setRenderer(GLSurfaceView.Renderer renderer) {
		super.setRenderer(renderer);
		if (mRenderWhenDirty) {
			setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		}
	}

	public GPUCameraGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Ignores the parent's measure specs; until resizeView is called the view measures 0 by 0.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(mViewWidth, mViewHeight);
	}

	public void resizeView(int width, int height) {
		mViewWidth = width;
		mViewHeight = height;

		requestLayout();
	}
}
