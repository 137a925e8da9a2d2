package app.editor;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.baidu.idl.facesdk.FaceInfo;
import com.zalratec.motionstickerlib.display.MsResourcesInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Base of the motion sticker layers: one part of a sticker (its sub-resources), drawn as a quad
 * of unit size whose current frame is a texture. Subclasses place the quad on the tracked face by
 * building mvpMatrix step by step: each step multiplies into texMatrix and swapTextureMatrices
 * makes the result the input of the next (texMatrixFlipped).
 */
public abstract class MotionStickerRenderer extends BaseFaceFilter {
    /** The sticker quad, centred on the origin. */
    public static final float[] QUAD = {-0.5f, 0.5f, -0.5f, -0.5f, 0.5f, -0.5f, 0.5f, 0.5f};
    /** Texture coordinates of the quad's corners, in the same order. */
    public static final float[] QUAD_TEXTURE = {0f, 0f, 0f, 1f, 1f, 1f, 1f, 0f};

    /** The part drawn; null until setResources hands one. */
    public MsResourcesInfo.MsSubResourcesInfo msSubResources;
    /** Texture of the part's current frame, 0 while none is loaded. */
    public int textureId;
    /** Clip-space size of one tracker pixel, so a quad scaled by a face width spans the face. */
    public float scale = 1f;
    /** Factors from tracker pixels (0..scaled width or height) to 0..2. */
    public float normWidth = 1f;
    public float normHeight = 1f;
    /** How much the centre crop of the frame into the view enlarges it, per axis. */
    public float scaleX = 1f;
    public float scaleY = 1f;
    /** Sticker offsets are given in design pixels of this size and drawn at displaySize. */
    public float referenceSize = 1f;
    public float displaySize = 1f;

    public final float[] viewMatrix = new float[16];
    public final float[] mvpMatrix = new float[16];
    public float[] texMatrix = new float[16];
    public float[] texMatrixFlipped = new float[16];

    public int mvpLocation;
    public int textureLocation;
    public int textureTransformLocation;
    /** Texture coordinates of the quad. */
    public FloatBuffer quadTextureBuffer;

    public MotionStickerRenderer() {
        // The fields above are set after the base constructor has run init.
        Matrix.setIdentityM(viewMatrix, 0);
    }

    @Override
    public void init() {
        super.init();
        vertexBuffer = toBuffer(QUAD);
        quadTextureBuffer = toBuffer(QUAD_TEXTURE);
        mvpLocation = program.getUniformLocation("mvpMatrix");
        textureLocation = program.getUniformLocation("inputImageTexture");
        textureTransformLocation = program.getUniformLocation("textureTransform");
    }

    public static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    @Override
    public String getVertexShader() {
        return RawResourceReader.readRawResource(ShaderSources.stickerVertex);
    }

    @Override
    public String getFragmentShader() {
        return RawResourceReader.readRawResource(ShaderSources.stickerFragment);
    }

    @Override
    public void setResources(MsResourcesInfo.MsSubResourcesInfo mrs) {
        msSubResources = mrs;
    }

    /**
     * Updates the crop factors; the view centre-crops the frame as the camera layer does.
     */
    @Override
    public void setFrameSize(int viewWidth, int viewHeight, EditSettings frameInfo) {
        super.setFrameSize(viewWidth, viewHeight, frameInfo);
        if (outputWidth > 0 && outputHeight > 0 && viewWidth > 0 && viewHeight > 0) {
            float ratio = Math.max(1f * viewWidth / outputWidth, 1f * viewHeight / outputHeight);
            scaleX = outputWidth * ratio / viewWidth;
            scaleY = outputHeight * ratio / viewHeight;
        }
    }

    /**
     * Takes the tracker's frame size for this frame; true while there is a part to draw.
     * Subclasses call it first and then decide on their own.
     */
    @Override
    public boolean shouldDraw(int index, float[] coordTransform, float[] matrix, FaceInfo faceInfo) {
        float width = FaceTrackManager.getInstance().getScaledWidth();
        float height = FaceTrackManager.getInstance().getScaledHeight();
        if (width > 0 && height > 0) {
            normWidth = 2f / width;
            normHeight = 2f / height;
            scale = normWidth;
        }
        return msSubResources != null;
    }

    /**
     * Uploads the part's frame, replacing the texture of the previous one.
     */
    public int createTexture(Bitmap bitmap) {
        if (textureId != 0) {
            GlUtils.deleteTexture(textureId);
        }
        textureId = GlUtils.createTexture(bitmap);
        return textureId;
    }

    public final void swapTextureMatrices() {
        float[] result = texMatrix;
        texMatrix = texMatrixFlipped;
        texMatrixFlipped = result;
    }

    @Override
    public void release() {
        if (textureId != 0) {
            GlUtils.deleteTexture(textureId);
            textureId = 0;
        }
    }
}
