package app.editor;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.baidu.idl.facesdk.FaceInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Makes the GL filter that draws the camera preview. Call on the GL thread.
 */
public class GlFilterFactory {

    /**
     * Type 0, the only one used, is the plain preview.
     */
    public static GlFilterRenderer create(int type) {
        return new PreviewRenderer();
    }

    /**
     * Draws the camera's external OES texture over the whole surface, its texture coordinates
     * turned by the matrix draw() receives first (the camera's flip matrix).
     */
    static class PreviewRenderer extends GlFilterRenderer {
        private static final float[] QUAD = {-1f, -1f, 1f, -1f, 1f, 1f, -1f, 1f};
        private static final float[] TEX = {0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f};

        private int texMatrixHandle;
        private int textureHandle;

        @Override
        public void init() {
            super.init();
            vertexBuffer = toBuffer(QUAD);
            textureBuffer = toBuffer(TEX);
            texMatrixHandle = program.getUniformLocation("uTexMatrix");
            textureHandle = program.getUniformLocation("sTexture");
        }

        private static FloatBuffer toBuffer(float[] values) {
            FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
            buffer.put(values);
            buffer.position(0);
            return buffer;
        }

        @Override
        public boolean shouldDraw(int texId, float[] vertex, float[] coord, FaceInfo info) {
            GLES20.glViewport(0, 0, outputWidth, outputHeight);
            GLES20.glEnableVertexAttribArray(texCoordHandle);
            GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
            GLES20.glUniformMatrix4fv(texMatrixHandle, 1, false, vertex, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texId);
            GLES20.glUniform1i(textureHandle, 0);
            return true;
        }

        @Override
        public String getVertexShader() {
            return "attribute vec4 vPosition;\n"
                    + "attribute vec4 inputTextureCoordinate;\n"
                    + "uniform mat4 uTexMatrix;\n"
                    + "varying vec2 textureCoordinate;\n"
                    + "void main() {\n"
                    + "    gl_Position = vPosition;\n"
                    + "    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n"
                    + "}\n";
        }

        @Override
        public String getFragmentShader() {
            return "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 textureCoordinate;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sTexture, textureCoordinate);\n"
                    + "}\n";
        }
    }
}
