package app.editor;

import android.opengl.GLES20;

/**
 * An offscreen frame buffer with a colour texture, for drawing a frame in passes. Call on the GL
 * thread.
 */
public class FrameBuffer {
    public int frameBufferId;
    public int textureId;
    public int width;
    public int height;

    public static FrameBuffer create(int width, int height) {
        FrameBuffer buffer = new FrameBuffer();
        buffer.width = width;
        buffer.height = height;
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        buffer.textureId = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, buffer.textureId);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glGenFramebuffers(1, ids, 0);
        buffer.frameBufferId = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, buffer.frameBufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, buffer.textureId, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return buffer;
    }

    /**
     * Sends the following draws into this buffer's texture.
     */
    public void activate() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glViewport(0, 0, width, height);
    }

    /**
     * Sends the following draws back to the screen, so this buffer's texture can be drawn there.
     */
    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, width, height);
    }

    public static void destroy(FrameBuffer buffer) {
        GLES20.glDeleteFramebuffers(1, new int[]{buffer.frameBufferId}, 0);
        GLES20.glDeleteTextures(1, new int[]{buffer.textureId}, 0);
    }
}
