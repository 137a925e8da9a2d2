/*
 * Draws one GL texture over the whole viewport as a two-triangle quad with a pass-through shader.
 * The constructor fills the direct buffers. setup must then run on a thread with a current GLES 2
 * context, to build the program, look up the attributes and record the viewport size. Every frame
 * needs a setTextureId before draw, because draw resets textureId to 0 after drawing.
 * releaseProgram deletes the program and both shaders.
 */
package app.editor;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class GlTextureDrawer {

	public FloatBuffer vertexBuffer;
	public ShortBuffer indexBuffer;
	public FloatBuffer textureBuffer;

	/**
	 * Two triangles, 0-1-2 and 0-2-3, over the corners top-left, bottom-left, bottom-right and
	 * top-right of vertexCoords.
	 */
	public static short drawOrder[] = {
			0, 1, 2, 0, 2, 3};

	/**
	 * Clip-space corners paired index by index with textureCoords, so the top-left corner samples
	 * texture (0,1) and the bottom-left corner samples (0,0).
	 */
	public float vertexCoords[] = {
			-1.0f, 1.0f,
			-1.0f, -1.0f,
			1.0f, -1.0f,
			1.0f, 1.0f
	};

	// out texture coordinate.
	public float textureCoords[] = {
			0.0f, 1.0f,
			0.0f, 0.0f,
			1.0f, 0.0f,
			1.0f, 1.0f
	};

	public int[] shaderIds = new int[2];
	public int program;

	public int positionHandle;
	public int texCoordHandle;

	public int textureId = 0;
	public int width;
	public int height;

	public GlTextureDrawer(String channel) {
		initBuffers();
	}

	/**
	 * Guarded so a second call, or a call before setup, deletes nothing; program is set to 0
	 * either way.
	 */
	public void releaseProgram() {
		if (program != 0) {
			GLES20.glDeleteProgram(program);
			GLES20.glDeleteShader(shaderIds[0]);
			GLES20.glDeleteShader(shaderIds[1]);
		}
		program = 0;
	}

	public void draw() {
		if (textureId == 0) {
			// we can't draw without texture id.
			return;
		}
		GLES20.glViewport(0, 0, width, height);
		GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glUseProgram(program);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		// The sampler uses unit 0 to match the glActiveTexture call above.
		GlUtils.setUniformInt(program, "s_texture", 0);

		GLES20.glEnableVertexAttribArray(positionHandle);
		// Stride 8 is two 4-byte floats per vertex, matching the two-component layout of both
		// coordinate arrays.
		GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);

		GLES20.glEnableVertexAttribArray(texCoordHandle);
		GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, textureBuffer);

		GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
		GLES20.glDisableVertexAttribArray(positionHandle);
		GLES20.glDisableVertexAttribArray(texCoordHandle);
		textureId = 0;
	}


	public void setup(int width, int height) {
		String vertexShader =
				"\n" +
						"attribute vec4 position;" +
						"attribute vec2 inputTextureCoordinate;" +
						"varying vec2 textureCoordinate;" +
						"void main()" +
						"{" +
						"   gl_Position = position;\n" +
						"   textureCoordinate = inputTextureCoordinate;\n" +
						"}";
		String fragmentShader =
				"\n" +
						"precision mediump float;" +
						"varying vec2 textureCoordinate; \n" +
						"uniform sampler2D s_texture;\n" +
						"void main() " +
						"{" +
						"   gl_FragColor = texture2D(s_texture, textureCoordinate);\n" +
						"}";

		createProgram(vertexShader, fragmentShader);
		bindAttributes();

		this.width = width;
		this.height = height;
	}

	public void initBuffers() {
		// The buffers are direct and in native byte order because GL reads them outside the Java
		// heap: 8 floats × 4 = 32 bytes and 6 shorts × 2 = 12 bytes. position(0) rewinds after
		// each put so GL reads from the first element.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertexCoords.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuffer.asFloatBuffer();
		vertexBuffer.put(vertexCoords);
		vertexBuffer.position(0);

		byteBuffer = ByteBuffer.allocateDirect(drawOrder.length * 2);
		byteBuffer.order(ByteOrder.nativeOrder());
		indexBuffer = byteBuffer.asShortBuffer();
		indexBuffer.put(drawOrder);
		indexBuffer.position(0);

		byteBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		textureBuffer = byteBuffer.asFloatBuffer();
		textureBuffer.put(textureCoords);
		textureBuffer.position(0);
	}

	public void bindAttributes() {
		positionHandle = GLES20.glGetAttribLocation(program, "position");
		texCoordHandle = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
	}

	public void createProgram(String vertex, String fragment) {
		shaderIds[0] = GlUtils.loadShader(GLES20.GL_VERTEX_SHADER, vertex);
		shaderIds[1] = GlUtils.loadShader(GLES20.GL_FRAGMENT_SHADER, fragment);
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, shaderIds[0]);
		GLES20.glAttachShader(program, shaderIds[1]);
		GLES20.glLinkProgram(program);
	}

	public void setTextureId(int id) {
		textureId = id;
	}
}
