/*
 * Renders a face-warp effect over a still bitmap with OpenGL. onSurfaceCreated builds the mouth
 * effect from computed landmarks, plus the background and final renderers. onSurfaceChanged builds
 * the projection-view matrix and an offscreen frame buffer the size of the surface. onDrawFrame
 * draws the background and the effect into that buffer, draws its texture through the deformation
 * renderer, and hands the result to deliverBitmap.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.zalratec.funface.idl.FFFaceModel72;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FaceRenderer extends BitmapRenderer {
    public final float[] mMVPMatrix = new float[16];
    public final float[] mProjMatrix = new float[16];
    public final float[] mVMatrix = new float[16];

    public Bitmap mCurrentShowBitmap;
    public FaceMouthEffect mFaceRenderer;
    public TextureDisplay mBackgroundRenderer;
    public FaceDeformationRenderer mFinalRenderer;
    public FrameBuffer mViewport;

    public FFFaceModel72 mFaceInfo;

    public Context mContext;

    public FaceRenderer(Context context, FFFaceModel72 faceInfo, Bitmap imageBitmap) {
        mContext = context.getApplicationContext();
        mFaceInfo = faceInfo;
        mCurrentShowBitmap = imageBitmap;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        if (mCurrentShowBitmap == null || mCurrentShowBitmap.isRecycled()) {
            return;
        }

        // Everything up to bind() is drawn into the offscreen buffer; mViewport comes from
        // onSurfaceChanged, so that must have run before a frame is drawn.
        mViewport.activate();
        mBackgroundRenderer.drawBitmap(mCurrentShowBitmap);
        mFaceRenderer.draw();
        mViewport.bind();
        mFinalRenderer.draw(mViewport.textureId, false);
        deliverBitmap();
    }

    @Override
    public void onSurfaceChanged(GL10 glUnused, int width, int height) {
        super.onSurfaceChanged(glUnused, width, height);

        // For a 1080x1920 surface the ratio is 0.5625, so the frustum spans -0.5625 to 0.5625
        // across with near 3 and far 7; the camera sits at z -3 looking at the origin, which puts
        // the origin on the near plane.
        float ratio = (float) width / height;

        //创建投影(变换)变换矩阵，使物体之间保持真实感
        Matrix.frustumM(mProjMatrix, 0, -ratio, ratio, -1, 1, 3, 7);
        //创建相机观察矩阵（多边形渲染似定点数据要改变多边形的视角
        //实际原理其实还是矩阵变换，对其中的,点用乘法做对应的变换，逐个文点访问）
        Matrix.setLookAtM(mVMatrix, 0, 0, 0, -3, 0, 0, 0, 0f, 1.0f, 0.0f);
        //将上述两个结合
        Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mVMatrix, 0);

        //创建帧缓冲
        mViewport = FrameBuffer.create(width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);

        // With no usable bitmap no renderers are built, and the same check in onDrawFrame then
        // skips drawing.
        if (mCurrentShowBitmap == null || mCurrentShowBitmap.isRecycled()) {
            return;
        }

        double[][] faceLandmarks = FaceLandmarks.getInstance().computeFaceLandmarks(mFaceInfo);
        mFaceRenderer = new FaceMouthEffect(mContext, mFaceInfo, mCurrentShowBitmap);
        mFaceRenderer.setFaceLandmarks(faceLandmarks);
        mFaceRenderer.setTemplateTriangles(FaceLandmarks.getInstance().getTemplateTriangles());
        float[] size = FaceLandmarks.getInstance().getSize();
        // Turns pixel size and centre into fractions of the bitmap; for example, 200 px on an 800
        // px wide bitmap becomes 0.25.
        size[0] /= mCurrentShowBitmap.getWidth();
        size[1] /= mCurrentShowBitmap.getHeight();
        mFaceRenderer.setSize(size);
        float[] center = FaceLandmarks.getInstance().getCenter();
        center[0] /= mCurrentShowBitmap.getWidth();
        center[1] /= mCurrentShowBitmap.getHeight();
        mFaceRenderer.setCenter(center);

        mFaceRenderer.setLandmarkTemplate(FaceLandmarks.getInstance().getLandmarkTemplate(mFaceInfo.getModelType()));

        mFaceRenderer.setImageSize(mCurrentShowBitmap.getWidth(), mCurrentShowBitmap.getHeight());
        mFaceRenderer.setImageSize(mCurrentShowBitmap.getWidth(), mCurrentShowBitmap.getHeight());
        mFaceRenderer.setIntensity(1.0f);
        mFaceRenderer.prepare();

        mBackgroundRenderer = new TextureDisplay(mContext);
        mFinalRenderer = new FaceDeformationRenderer(mContext, mFaceInfo);
    }
}
