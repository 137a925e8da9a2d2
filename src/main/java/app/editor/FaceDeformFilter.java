/*
 * Draws a texture onto a full-screen quad through a shader program whose sources come from
 * subclasses, feeding it 72 face landmark points, a deform level and a fixed effect factor. The
 * constructor first converts the face model's landmarks to normalized coordinates, then compiles
 * and links the program and caches its attribute and uniform locations. drawFace binds the
 * texture, the shared quad and texture-coordinate buffers and the uniforms, gives subclasses a
 * beforeDraw hook, and draws a four-vertex triangle strip. Every GL call needs a current GL
 * context on the calling thread.
 */
package app.editor;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.graphics.Point;

import com.zalratec.funface.idl.FFFaceModelBase;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 抽象脸部变形滤镜
 */
public abstract class FaceDeformFilter {
    /**
     * Sent as the deformLevel uniform on each drawFace, so a change takes effect on the next draw.
     */
    protected float deformLevel = 0.5f; // 变形程度
    /**
     * 144 floats holding x,y pairs for landmarks 0 to 71 in 0..1 space, filled once in the
     * constructor.
     */
    protected float[] faceKeyPoints;

    protected int programHandle;
    protected int positionHandle;
    protected int textureCoordHandle;
    protected int textureHandle;
    protected int faceKeyPointHandle;
    protected int deformLevelHandle;
    protected int effectFactorHandle;

    /**
     * Corners in the order top-left, top-right, bottom-left, bottom-right, which a four-vertex
     * triangle strip turns into one quad covering the viewport.
     */
    protected static final float[] vertexBuffer = {
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f,
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
    };

    private static final float[] textureCoords = { // 0,0为顶点的左上角，1,1为顶点的右下角
            0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f,
    };

    private static final float[] flippedTextureCoords = { // 0,0为顶点的左下角，0,1为顶点的左上角
            0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f,
    };

    /**
     * glVertexAttribPointer reads these from client memory, so they are direct and in native byte
     * order; rewind moves the position back to 0 after put. These static buffers are shared by
     * every instance.
     */
    protected static final Buffer textureBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(textureCoords)
            .rewind();

    protected static final Buffer flippedTextureBuffer = ByteBuffer.allocateDirect(flippedTextureCoords.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(flippedTextureCoords)
            .rewind();
    /**
     * The vertex coordinates buffer
     */
    protected static final Buffer vertexCoordBuffer = ByteBuffer
            .allocateDirect(vertexBuffer.length * 4).order(ByteOrder.nativeOrder())
            .asFloatBuffer().put(vertexBuffer).rewind();

    /**
     * Key points are loaded before the program is built. Because createProgram calls the abstract
     * source getters from this constructor, subclass overrides run before the subclass's own field
     * initializers.
     */
    public FaceDeformFilter(Context context, FFFaceModelBase aFaceModel) {
        loadFaceKeyPoints(aFaceModel);
        createProgram(context);
    }

    protected void createProgram(Context context) {
        String vertexSource = getVertexShaderSource(context);
        String fragmentSource = getFragmentShaderSource(context);
        int vertexShader = GlUtils.loadShader(GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = GlUtils.loadShader(GL_FRAGMENT_SHADER, fragmentSource);
        GlUtils.checkGlError("load shader");

        programHandle = glCreateProgram();
        glAttachShader(programHandle, vertexShader);
        glAttachShader(programHandle, fragmentShader);
        glLinkProgram(programHandle);

        GlUtils.checkGlError("link program");
        // A name the linked shader does not use gives location -1, and GL ignores uniform uploads
        // to -1.
        positionHandle = glGetAttribLocation(programHandle, "vPosition");
        textureCoordHandle = glGetAttribLocation(programHandle, "inputTextureCoordinate");
        textureHandle = glGetUniformLocation(programHandle, "texture");

        faceKeyPointHandle = glGetUniformLocation(programHandle, "faceKeyPoint");
        deformLevelHandle = glGetUniformLocation(programHandle, "deformLevel");
        effectFactorHandle = glGetUniformLocation(programHandle, "effectFactor");
        GlUtils.checkGlError("glGetAttribLocation");
    }

    protected abstract String getVertexShaderSource(Context context);

    protected abstract String getFragmentShaderSource(Context context);

    /**
     * Runs with the program bound and the shared uniforms already set, just before the draw call,
     * so a subclass can set extra uniforms.
     */
    protected void beforeDraw() {

    }

    public void drawFace(int textureId, boolean drawNormal) {
        // GL texture names are positive, so 0 or less means there is nothing to sample and the
        // method returns without drawing.
        if (textureId <= 0) {
            if (DebugConfig.loggingEnabled) {
                Logger.debug("FFEM-dfm-dpl", "textureId is not usable");
            }
            return;
        }

        // 是否倒置背景纹理
        Buffer textureCoordBuffer = drawNormal ? textureBuffer : flippedTextureBuffer;
        // drawNormal true uses the top-left-origin coordinates; false flips the image vertically.
        glUseProgram(programHandle);
        GlUtils.checkGlError("glUseProgram");

        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, textureId);
        // The sampler reads texture unit 0, where the texture was just bound.
        glUniform1i(textureHandle, 0);
        GlUtils.checkGlError("glBindTexture mSrcEyeOverTextureId");

        glEnableVertexAttribArray(positionHandle);
        glVertexAttribPointer(positionHandle, 3, GL_FLOAT, true, 0, vertexCoordBuffer);
        GlUtils.checkGlError("mPosition glVertexAttribPointer");

        glEnableVertexAttribArray(textureCoordHandle);
        glVertexAttribPointer(textureCoordHandle, 2, GL_FLOAT, false, 0, textureCoordBuffer);
        GlUtils.checkGlError("mTextureCoord glVertexAttribPointer");

        glUniform1f(deformLevelHandle, deformLevel);
        glUniform1f(effectFactorHandle, 0.8f);
        // Uploads 144 / 2 = 72 vec2 values to the faceKeyPoint array uniform.
        glUniform2fv(faceKeyPointHandle, faceKeyPoints.length / 2, faceKeyPoints, 0);

        beforeDraw();

        GlUtils.checkGlError("glUniform");
        // 8 / 2 = 4 vertices, one per quad corner.
        glDrawArrays(GL_TRIANGLE_STRIP, 0, flippedTextureCoords.length / 2);
        GlUtils.checkGlError("glDrawArrays");

        glDisableVertexAttribArray(positionHandle);
        glDisableVertexAttribArray(textureCoordHandle);
    }

    private void loadFaceKeyPoints(FFFaceModelBase faceModel) {
        faceKeyPoints = new float[144];
        FaceImageInfo imageSize = faceModel.getImageSize();
        float width = imageSize.getWidth();
        float height = imageSize.getHeight();

        // Example: a 400x800 image with landmark (100, 200) gives (0.25, 0.75); y is flipped so
        // the image's top row maps to 1.
        for (int i = 0; i < 72; i++) {
            int index = i << 1;
            Point point = faceModel.getLandmark(i);
            faceKeyPoints[index] = point.x / width;
            faceKeyPoints[index + 1] = 1f - point.y / height; // 坐标系转换
        }
    }
}
