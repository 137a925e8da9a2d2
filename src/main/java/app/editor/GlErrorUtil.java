/*
 * Drains pending GL errors: after the first glGetError call, it reads at most 32 more times,
 * stopping at GL_NO_ERROR.
 */
package app.editor;

import android.opengl.GLES20;

public class GlErrorUtil
{
    // 清空最多32个待处理的GL错误
    public static void clearGlErrors(String label)
    {
        int error = GLES20.glGetError();

        int count = 0;
        while (count < 32 && error != GLES20.GL_NO_ERROR) {
            error = GLES20.glGetError();
            count += 1;
        }
    }
}
