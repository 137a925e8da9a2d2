/*
 * Warps a face photo with OpenGL using face landmark models. The constructor clones the given
 * model, derives a copy with reshaped landmarks 58-71, and measures whether the mouth is open.
 * onSurfaceCreated picks a deform filter and face renderer for that case and feeds the renderer
 * landmarks, triangles, size, center and a landmark template. onSurfaceChanged builds view and
 * projection matrices and a frame buffer of the surface size. onDrawFrame draws the photo and face
 * into that buffer, runs its texture through the deform filter and calls deliverBitmap. The
 * callbacks must come in the order created, changed, draw, because each uses what the one before
 * built.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.opengl.Matrix;

import com.zalratec.funface.idl.FFFaceModel72;
import com.zalratec.funface.idl.FFFaceModelBase;
import com.zalratec.funface.idl.FFPoint;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FaceDeformRenderer extends BitmapRenderer {

    public Context context;
    public Bitmap bitmap;
    public FFFaceModelBase originalModel;
    public FFFaceModelBase adjustedModel;
    public FaceDeformFilter deformFilter;
    public FaceModelBase faceRenderer;

    public TextureDisplay textureDisplay;

    public FrameBuffer frameBuffer;

    public final float[] mvpMatrix = new float[16];
    public final float[] projMatrix = new float[16];
    public final float[] viewMatrix = new float[16];

    public boolean mouthOpen = false;

    /**
     * Keeps the application context, not the one passed in. adjustedModel and mouthOpen are fixed
     * here, and only onSurfaceCreated reads them.
     */
    public FaceDeformRenderer(Context context, FFFaceModelBase faceModel, Bitmap bitmap) {
        this.context = context.getApplicationContext();
        this.originalModel = faceModel.clone();
        this.adjustedModel = adjustFaceModel(this.originalModel);
        this.bitmap = bitmap;
        detectMouthOpen();
    }

    // Derives reshaped landmarks 58-71 of a copy of the model from the surrounding points.
    public static FFFaceModelBase adjustFaceModel(FFFaceModelBase model) {
        FFFaceModelBase newModel = model.clone();

        Point center = PointUtils.midpoint(newModel.getLandmark(50), newModel.getLandmark(53));
        FFPoint p64 = newModel.getLandmark(64);
        FFPoint p58 = newModel.getLandmark(58);
        FFPoint p62 = newModel.getLandmark(62);
        // p60 sits three fifths of the way from landmark 64 toward the midpoint of 50 and 53, in
        // integer arithmetic. With p64 at (100, 200) and the midpoint at (100, 150), it lands at
        // (100, 170).
        FFPoint p60 = new FFPoint((p64.x * 2 + center.x * 3) / 5, (p64.y * 2 + center.y * 3) / 5);
        PointUtils.distance(p58, p62);
        PointUtils.distance(p60, p64);

        // With the same numbers, p67 is a quarter of the way from p60 to p64, giving (100, 177)
        // after 177.5 truncates. p70 is four fifths of the way, giving (100, 194).
        Point p67 = new FFPoint((p60.x * 3 + p64.x) / 4, (p60.y * 3 + p64.y) / 4);
        Point p70 = new FFPoint((p60.x + p64.x * 4) / 5, (p60.y + p64.y * 4) / 5);

        // The outer points move away from p64 horizontally by a factor of dw / w58, about 1.3, and
        // drop to p60's height. Example: p58.x 60, p62.x 140 and p64.x 100 give w58 80, dw 104 and
        // new x values 48 and 152. When 58 and 62 share an x, w58 is 0 and the integer division
        // throws ArithmeticException.
        int w58 = Math.abs(p58.x - p62.x);
        int dw = w58 * 13 / 10;
        Point p58new = new FFPoint(p64.x + (p58.x - p64.x) * dw / w58, p60.y);
        Point p62new = new FFPoint(p64.x + (p62.x - p64.x) * dw / w58, p60.y);

        // Points 59 and 61 sit three fifths of the way from p60 to the new outer points: x 68 and
        // 131 with the numbers above. Below they are raised by dw / 32, which is 3 for dw 104.
        Point p59 = new FFPoint((p60.x * 2 + p58new.x * 3) / 5, p60.y);
        Point p61 = new FFPoint((p60.x * 2 + p62new.x * 3) / 5, p60.y);

        newModel.setLandmark(60, p60.x, p60.y);
        newModel.setLandmark(67, p67.x, p67.y);
        newModel.setLandmark(70, p70.x, p70.y);

        newModel.setLandmark(61, p61.x, p61.y - dw / 32);
        newModel.setLandmark(59, p59.x, p59.y - dw / 32);
        newModel.setLandmark(66, p59.x, (p67.y * 2 + p60.y) / 3);
        newModel.setLandmark(68, p61.x, (p67.y * 2 + p60.y) / 3);
        newModel.setLandmark(71, p59.x, (p70.y * 4 + p67.y) / 5);
        newModel.setLandmark(69, p61.x, (p70.y * 4 + p67.y) / 5);

        newModel.setLandmark(58, p58new.x, p58new.y);
        newModel.setLandmark(62, p62new.x, p62new.y);

        return newModel;
    }

    /**
     * Compares the gap between landmarks 67 and 70 with the span from 60 to 64, both as Manhattan
     * distances. A gap of 40 over a span of 100 gives 0.4 and counts as open; 30 over 100 does
     * not. A zero span makes the float division give Infinity (open) or NaN (closed) rather than
     * throw.
     */
    public final void detectMouthOpen() {
        FFPoint p67 = originalModel.getLandmark(67);
        FFPoint p70 = originalModel.getLandmark(70);

        FFPoint p60 = originalModel.getLandmark(60);
        FFPoint p64 = originalModel.getLandmark(64);
        int faceWidth = PointUtils.manhattanDistance(p60, p64);
        float mouthRatio = PointUtils.manhattanDistance(p70, p67) * 1f / faceWidth;
        mouthOpen = mouthRatio > 0.35f;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        // This early return also covers the case where onSurfaceCreated skipped setup for the same
        // reason, so the renderers and filter are never touched while null.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        // The first pass renders into frameBuffer: the photo, then the face renderer on top. The
        // second pass feeds that buffer's texture to the deform filter before deliverBitmap.
        frameBuffer.activate();
        textureDisplay.drawBitmap(bitmap);
        faceRenderer.draw();

        frameBuffer.bind();
        deformFilter.drawFace(frameBuffer.textureId, false);

        deliverBitmap();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        // The frustum spans the aspect ratio horizontally, -1 to 1 vertically and depths 3 to 7,
        // with the eye at z = -3 looking at the origin. For a 1080x1920 surface the ratio is
        // 0.5625. Each size change replaces the frame buffer.
        float ratio = width * 1f / height;
        Matrix.frustumM(projMatrix, 0, -ratio, ratio, -1.f, 1.f, 3.f, 7.f);
        Matrix.setLookAtM(viewMatrix, 0, 0.f, 0.f, -3.f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
        Matrix.multiplyMM(mvpMatrix, 0, projMatrix, 0, viewMatrix, 0);

        frameBuffer = FrameBuffer.create(width, height);
    }


    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);

        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        double[][] srcFaceLandmarks, dstFaceLandmarks;
        if (mouthOpen) {
            // The open-mouth path builds everything from the original model and computes no source
            // landmarks.
            dstFaceLandmarks = FaceLandmarks.getInstance().computeFaceLandmarks(originalModel);
            deformFilter = new MouthWarpFilter(context, FFFaceModel72.convertTo72(originalModel));
            faceRenderer = new FaceMouthEffect(context, originalModel, bitmap);
        } else {

            srcFaceLandmarks = FaceLandmarks.getInstance().computeFaceLandmarks(originalModel);
            dstFaceLandmarks = FaceLandmarks.getInstance().computeFaceLandmarks(adjustedModel);
            // In the closed-mouth case, the last nine landmark columns of dst take the source
            // values, so those points stay where they were. Rows 0 and 1 are copied together; with
            // len 20 that is columns 11 through 19.
            int len = srcFaceLandmarks[0].length;
            for (int i = len - 9; i < len; i++) {
                dstFaceLandmarks[0][i] = srcFaceLandmarks[0][i];
                dstFaceLandmarks[1][i] = srcFaceLandmarks[1][i];
            }

            deformFilter = new FaceModelPaths(context, adjustedModel);
            faceRenderer = new FaceTextureModel(context, FFFaceModel72.convertTo72(originalModel), bitmap);
        }

        faceRenderer.setFaceLandmarks(dstFaceLandmarks);
        faceRenderer.setTemplateTriangles(FaceLandmarks.getInstance().getTemplateTriangles());


        float[] size = FaceLandmarks.getInstance().getSize();
        // Size and center become fractions of the bitmap: 540 on a 1080-pixel-wide bitmap becomes
        // 0.5.
        size[0] = size[0] / bitmap.getWidth();
        size[1] = size[1] / bitmap.getHeight();
        faceRenderer.setSize(size);

        float[] center = FaceLandmarks.getInstance().getCenter();
        center[0] = center[0] / bitmap.getWidth();
        center[1] = center[1] / bitmap.getHeight();
        faceRenderer.setCenter(center);

        double[][] templatePoints;
        // The open-mouth path uses the template for the model type. Otherwise "i-lc-72" models get
        // the default template and all others the alternate one, each extended by 0.5.
        if (mouthOpen) {
            templatePoints = FaceLandmarks.getInstance().getLandmarkTemplate(originalModel.getModelType());
        } else if (originalModel.getModelType().equals("i-lc-72")) {
            templatePoints = FaceLandmarks.getInstance().extendLandmarks(FaceTemplates.defaultTemplate, 0.5f);
        } else {
            templatePoints = FaceLandmarks.getInstance().extendLandmarks(FaceTemplates.alternateTemplate, 0.5f);
        }

        faceRenderer.setLandmarkTemplate(templatePoints);

        faceRenderer.setImageSize(bitmap.getWidth(), bitmap.getHeight());
        faceRenderer.setImageSize(bitmap.getWidth(), bitmap.getHeight());
        faceRenderer.setIntensity(1.0f);
        // prepare runs after every setter, and textureDisplay is created last. onDrawFrame needs
        // both.
        faceRenderer.prepare();

        textureDisplay = new TextureDisplay(context);
    }

}
