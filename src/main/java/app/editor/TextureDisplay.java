/*
 * Draws a 2D texture across the full viewport with a shader program built in the constructor from
 * two raw resources. drawTexture binds the texture to unit 0 and draws a four-vertex triangle
 * strip, choosing normal or vertically flipped texture coordinates. drawBitmap uploads a bitmap
 * first, reusing the texture while the same Bitmap object is passed again. The constructor and
 * every call need a current GL context on the calling thread.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 用于渲染一张textureId
 * 注意这个东西并不持有GL环境
 */
public class TextureDisplay {

    //顶点坐标
    public static final float[] VERTICES = new float[]{
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f,
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f};

    //纹理坐标
    public static final float TEXTURE_COORDS[] = new float[]{
            0, 0,
            1, 0,
            0, 1,
            1, 1
    };

    // 反转纹理坐标
    public final static float[] FLIPPED_TEXTURE_COORDS = new float[]{
            0, 1,
            1, 1,
            0, 0,
            1, 0
    };

    /**
     * Four bytes per float in native byte order, as GL reads client arrays; eight coordinates take
     * 32 bytes.
     */
    public final static Buffer textureBuffer = ByteBuffer.allocateDirect(TEXTURE_COORDS.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(TEXTURE_COORDS);

    /**
     * Maps the top-left vertex to texture (0,1) instead of (0,0), flipping the image vertically.
     */
    public final static Buffer flippedTextureBuffer = ByteBuffer.allocateDirect(FLIPPED_TEXTURE_COORDS.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(FLIPPED_TEXTURE_COORDS);

    public final static Buffer vertexBuffer = ByteBuffer.allocateDirect(VERTICES.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(VERTICES);

    static {
        // put leaves each buffer's position at its end; rewinding makes GL read from the first
        // value.
        textureBuffer.rewind();
        flippedTextureBuffer.rewind();
        vertexBuffer.rewind();
    }

    public int textureId;
    public int programId;

    public int textureHandle;
    public int texCoordHandle;
    public int positionHandle;

    /**
     * Compared by reference, so pixels changed in the same Bitmap object are not uploaded again.
     */
    public Bitmap lastBitmap;

    public TextureDisplay(Context context) {
        initProgram(context);
    }

    public void drawTexture(int target, boolean isFrontTexture) {
        // Non-positive ids are skipped with an optional warning.
        if (target <= 0) {
            if (DebugConfig.loggingEnabled) {
                Logger.logWarning("FaceCommonCameraDisplay", "textureId is not usable");
            }
            return;
        }

        // isFrontTexture true picks the unflipped coordinates.
        Buffer textureBuffer = isFrontTexture ? TextureDisplay.textureBuffer : flippedTextureBuffer;

        GLES20.glUseProgram(programId);
        GlUtils.checkGlError("glUseProgram");
        // 绑定纹理到program
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, target);
        GLES20.glUniform1i(textureHandle, 0); //这里对应glActiveTexture(GL_TEXTUREi)的i
        GlUtils.checkGlError("glBindTexture mSrcEyeOverTextureId");

        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, true, 0, vertexBuffer);
        GlUtils.checkGlError("mPosition glVertexAttribPointer");

        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GlUtils.checkGlError("mTextureCoord glVertexAttribPointer");

        // Eight coordinates at two per vertex give 4 vertices, the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, FLIPPED_TEXTURE_COORDS.length / 2);
        GlUtils.checkGlError("glDrawArrays");

        // The arrays are disabled after drawing so they are not left on for later draws with other
        // programs.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }

    public void drawBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            if (DebugConfig.loggingEnabled) {
                Logger.logWarning("FaceCommonCameraDisplay", "bitmap is not usable!");
            }
            return;
        }

        int textureId;
        if (bitmap == lastBitmap) {
            textureId = this.textureId;
        } else {
            // A new bitmap replaces the cached texture: the old one is deleted and the new one
            // becomes textureId.
            GlUtils.deleteTexture(this.textureId);
            textureId = GlUtils.createTexture(bitmap);
            lastBitmap = bitmap;
            this.textureId = textureId;
        }

        drawTexture(textureId, true);
    }

    public void initProgram(Context context) {
        String vertexShader = GlUtils.readRawResource(context, ShaderSources.VERTEX);
        String fragmentShader = GlUtils.readRawResource(context, ShaderSources.FRAGMENT);

        int vertexId = GlUtils.loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        int fragmentId = GlUtils.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        GlUtils.checkGlError("load shader");

        /////////
        // start: 创建program
        programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vertexId); //attach vertex shader
        GLES20.glAttachShader(programId, fragmentId); //attach fragment shader
        GLES20.glLinkProgram(programId);
        GlUtils.checkGlError("link program");
        // end: 创建program
        /////////

        positionHandle = GLES20.glGetAttribLocation(programId, "vPosition");
        // These names, with vPosition above, must match the shader sources; a name that is not
        // found gives -1.
        texCoordHandle = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        textureHandle = GLES20.glGetUniformLocation(programId, "texture");
        GlUtils.checkGlError("glGetAttribLocation");
    }

    public void release() {
        if (DebugConfig.loggingEnabled) {
            Logger.debug("FaceCommonCameraDisplay", "release is call");
        }
        GlUtils.deleteTexture(textureId);
        // Zeroing the id and lastBitmap makes the next drawBitmap upload again, even for the same
        // bitmap.
        textureId = 0;
        lastBitmap = null;
    }
}
