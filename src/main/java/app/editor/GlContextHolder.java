/*
 * A RunnableTask subclass that declares a readiness check and a setup step taking an EGLContext
 * and an int.
 */
package app.editor;

import android.opengl.EGLContext;

public class GlContextHolder extends RunnableTask {
    public boolean isReady() {
        throw null;
    }

    public void setupContext(EGLContext eglContext, int i) {
        throw null;
    }
}
