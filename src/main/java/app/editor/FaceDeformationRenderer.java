/*
 * Deforms a camera or image texture around face landmarks by drawing one full-screen quad with a
 * GLES 2.0 program. The constructor converts the model's landmarks to normalized points, then
 * compiles and links the shaders and looks up the attribute and uniform locations. draw binds the
 * texture, feeds the vertex and texture coordinates, uploads the points and the strength, and
 * draws a four-vertex triangle strip. The constructor, draw and release make GL calls, so they
 * need a current GL context on the calling thread. updateFacePoints and setEffectFactor only
 * change what the next draw uploads.
 */
package app.editor;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLES20;

import com.zalratec.funface.idl.FFFaceModel72;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FaceDeformationRenderer {
    /**
     * In strip order, vertices 0-1-2 and 1-2-3 form two triangles that cover the whole quad.
     */
    public static final float VERTEX_COORDS[] = {-1.0f, 1.0f, 0.0f,   // 0. left-top
            1.0f, 1.0f, 0.0f,   // 1. right-top
            -1.0f, -1.0f, 0.0f,   // 2. left-bottom
            1.0f, -1.0f, 0.0f    // 3. right-bottom
    };

    //原始，不翻转
    public static final float TEXTURE_COORDS[] = {0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };
    //左右上下翻转
    public static final float FLIPPED_TEXTURE_COORDS[] = {0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f
    };

    /**
     * Four bytes per float, in native byte order as GL reads client arrays. Rewinding makes GL
     * read from the first value. All instances share these static buffers.
     */
    public static final Buffer textureBufferNormal = ByteBuffer.allocateDirect(TEXTURE_COORDS.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(TEXTURE_COORDS)
            .rewind();

    public static final Buffer textureBufferFlipped = ByteBuffer.allocateDirect(FLIPPED_TEXTURE_COORDS.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(FLIPPED_TEXTURE_COORDS)
            .rewind();


    public static final Buffer vertexBuffer = ByteBuffer.allocateDirect(VERTEX_COORDS.length * 4).
            order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(VERTEX_COORDS)
            .rewind();


    public int positionHandle;
    public int textureCoordHandle;
    public int faceKeyPointHandle;
    public int deformLevelHandle;
    public int textureHandle;
    public int effectFactorHandle;
    public int programId;
    public int bufferId;
    public float[] faceKeyPoints;
    /**
     * Sent to the shader as deformLevel; 0.5 until setEffectFactor changes it.
     */
    public float effectFactor = 0.5f;

    public FaceDeformationRenderer(Context context, FFFaceModel72 modelAI) {
        updateFacePoints(modelAI);
        initProgram(context);
    }

    /**
     * Each landmark is divided by the image size, and y is inverted so that 0 is the bottom edge.
     * For example, in a 600x800 image, (300, 200) becomes (0.5, 0.75). The array holds two floats
     * per landmark and is reallocated on every call.
     */
    public final void updateFacePoints(FFFaceModel72 modelAI) {
        int faceKeyCount = modelAI.getLandmarkCount();
        faceKeyPoints = new float[faceKeyCount * 2];
        float w = modelAI.getImageSize().getWidth();
        float h = modelAI.getImageSize().getHeight();
        for (int i = 0; i < faceKeyCount; i++) {
            Point point = modelAI.getLandmark(i);
            faceKeyPoints[(i << 1)] = point.x / w;
            faceKeyPoints[(i << 1) + 1] = 1 - point.y / h;
        }
    }


    /*
     * @param textureId texture外部传入的TextureId
     * @param isFlip flip是否需要翻转
     */

    public void draw(int textureId, boolean isFlip) {
        // Non-positive ids are rejected before any GL state changes.
        if (textureId <= 0) {
            if (DebugConfig.loggingEnabled) {
                Logger.logError("FaceDeformationCameraDisplay", "textureId is not usable");
            }
            return;
        }
        // isFlip true selects the unflipped coordinates and false selects the flipped ones.
        Buffer textureBuffer = isFlip ? textureBufferNormal : textureBufferFlipped;

        GLES20.glUseProgram(programId);
        GlUtils.checkGlError("glUseProgram");

        // 1. bindTextureSrc
        // bind输入 Texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Points the sampler at texture unit 0, the unit made active just above.
        GLES20.glUniform1i(textureHandle, 0);
        GlUtils.checkGlError("glBindTexture mSrcEyeOverTextureId");

        // 2. updateAttributes
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, true, 0, vertexBuffer);
        GlUtils.checkGlError("mPosition glVertexAttribPointer");

        GLES20.glEnableVertexAttribArray(textureCoordHandle);
        GLES20.glVertexAttribPointer(textureCoordHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GlUtils.checkGlError("mTextureCoord glVertexAttribPointer");

        // 3. updateUniforms
        GLES20.glUniform1f(deformLevelHandle, effectFactor);
        // The effectFactor field feeds the deformLevel uniform, while the uniform named
        // effectFactor always gets 0.80.
        GLES20.glUniform1f(effectFactorHandle, 0.80f);
        // Uploads one vec2 per landmark: 72 landmarks make 144 floats and a count of 72.
        GLES20.glUniform2fv(faceKeyPointHandle, faceKeyPoints.length / 2, faceKeyPoints, 0);
        GlUtils.checkGlError("glUniform");

        // Eight texture values divided by two gives the four strip vertices.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, FLIPPED_TEXTURE_COORDS.length / 2);
        GlUtils.checkGlError("glDrawArrays");
        // Disabling the arrays keeps later draws by other programs from reading these attribute
        // slots.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(textureCoordHandle);
    }


    public void initProgram(Context context) {
        String vertexShader = GlUtils.readRawResource(context, ShaderSources.VERTEX_SHADER);
        String fragmentShader = GlUtils.readRawResource(context, ShaderSources.FRAGMENT_SHADER);
        int vShader = GlUtils.loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        int fShader = GlUtils.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

        GlUtils.checkGlError("load shader");
        programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vShader);
        GLES20.glAttachShader(programId, fShader);
        GLES20.glLinkProgram(programId);
        GlUtils.checkGlError("link program");
        // Deleting after attaching only marks the shaders; they are freed when the program is
        // deleted.
        GLES20.glDeleteShader(vShader);
        GLES20.glDeleteShader(fShader);
        // Locations are looked up by the names used in the shader sources. A name that is absent
        // gives -1, and GL ignores uniform calls made with -1.
        positionHandle = GLES20.glGetAttribLocation(programId, "vPosition");
        textureCoordHandle = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        textureHandle = GLES20.glGetUniformLocation(programId, "texture");
        //人脸关键点
        faceKeyPointHandle = GLES20.glGetUniformLocation(programId, "faceKeyPoint");
        //形变参数deformLevel
        deformLevelHandle = GLES20.glGetUniformLocation(programId, "deformLevel");
        effectFactorHandle = GLES20.glGetUniformLocation(programId, "effectFactor");
        GlUtils.checkGlError("glGetAttribLocation");
    }

    public void release() {
        if (DebugConfig.loggingEnabled) {
            Logger.info("FaceDeformationCameraDisplay", "release is call");
        }
        // After this, the program id no longer refers to a usable program, so draw must not be
        // called again.
        GlUtils.deleteTexture(bufferId);
        GLES20.glDeleteProgram(programId);
    }

    public void setEffectFactor(float effectFactor) {
        this.effectFactor = effectFactor;
    }

}
