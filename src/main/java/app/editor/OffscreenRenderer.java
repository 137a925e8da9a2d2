/*
 * Renders a GLSurfaceView.Renderer into an offscreen EGL pbuffer and reads the result back as a
 * Bitmap. The constructor sets up the display, an RGBA8888 ES2 config, an ES2 context and a
 * width×height pbuffer. It makes them current and records the calling thread's name. setRenderer
 * and captureFrame touch GL only when called on that same thread, the one where the context is
 * current. release draws two more frames, then unbinds and destroys the surface, context and
 * display.
 */
package app.editor;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class OffscreenRenderer {

	public EGL10 egl;
	public EGLDisplay display;
	public GL10 gl;
	public EGLConfig config;
	public EGLContext eglContext;
	public EGLSurface surface;
	public EGLConfig[] configs;

	public String threadName;

	public Bitmap bitmap;
	public GLSurfaceView.Renderer renderer;

	public int width;
	public int height;

	public OffscreenRenderer(int width, int height) {
		this.width = width;
		this.height = height;
		int[] version = new int[2];
		// pbuffer size.
		int[] attribs = new int[]{
				EGL10.EGL_WIDTH, width,
				EGL10.EGL_HEIGHT, height,
				EGL10.EGL_NONE
		};
		egl = (EGL10) EGLContext.getEGL();
		display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		egl.eglInitialize(display, version);

		config = chooseConfig();

		eglContext = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, new int[]{
				EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
				EGL10.EGL_NONE
		});

		surface = egl.eglCreatePbufferSurface(display, config, attribs);
		egl.eglMakeCurrent(display, surface, surface, eglContext);
		gl = (GL10) eglContext.getGL();

		threadName = Thread.currentThread().getName();
	}

	public final EGLConfig chooseConfig() {
		int[] attribs = {
				EGL10.EGL_DEPTH_SIZE, 0,
				EGL10.EGL_STENCIL_SIZE, 0,
				EGL10.EGL_RED_SIZE, 8,
				EGL10.EGL_GREEN_SIZE, 8,
				EGL10.EGL_BLUE_SIZE, 8,
				EGL10.EGL_ALPHA_SIZE, 8,
				EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL10.EGL_NONE
		};
		int[] numConfigs = new int[1];
		// Two-pass query: the first call, with a null array, only fills numConfigs, and the second
		// fills an array of that size; the first match is used.
		egl.eglChooseConfig(display, attribs, null, 0, numConfigs);
		configs = new EGLConfig[numConfigs[0]];
		egl.eglChooseConfig(display, attribs, configs, numConfigs[0], numConfigs);
		return configs[0];
	}

	public final void readPixels() {

		// Allocates two width×height int arrays; at 1080×1920 that is 2,073,600 ints, about 8 MB
		// each.
		int[] pixels = new int[this.width * this.height];
		IntBuffer intBuffer = IntBuffer.allocate(this.width * this.height);
		gl.glReadPixels(0, 0, this.width, this.height,
				GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);
		int[] pixelMirroredArray = intBuffer.array();

		// glReadPixels returns rows bottom-up; flip them vertically.
		for (int i = 0; i < this.height; i++) {
			for (int j = 0; j < this.width; j++) {
				// Row i goes to row height-1-i: with height 4, row 0 lands in row 3 and row 3 in
				// row 0.
				pixels[(this.height - i - 1) * this.width + j] = pixelMirroredArray[i * this.width + j];
			}
		}

		this.bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
		// copyPixelsFromBuffer copies the RGBA bytes unchanged, and each call replaces the bitmap
		// held in the field with a new one.
		this.bitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixels));
	}

	public void release() {
		// Calls the renderer unconditionally, so one must be set before release.
		renderer.onDrawFrame(gl);
		renderer.onDrawFrame(gl);
		egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		egl.eglDestroySurface(display, surface);
		egl.eglDestroyContext(display, eglContext);
		egl.eglTerminate(display);
	}

	public Bitmap captureFrame() {
		if (renderer == null) {
			return null;
		}
		String name = Thread.currentThread().getName();
		if (name.equals(threadName)) {
			// Draws two frames before reading pixels; readPixels captures the second frame's
			// output.
			this.renderer.onDrawFrame(this.gl);
			this.renderer.onDrawFrame(this.gl);
			readPixels();
			return bitmap;
		}
		return null;
	}

	public void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
		String name = Thread.currentThread().getName();
		if (name.equals(this.threadName)) {
			this.renderer.onSurfaceCreated(gl, config);
			this.renderer.onSurfaceChanged(gl, width, height);
		}
	}
}
