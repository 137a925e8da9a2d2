package app.editor;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

/**
 * Base of the cameras' GL colour filters. It is a GPUImage filter, so GPUImage can run it, and it
 * can also run as its own program in views that drive GL themselves: {@link #init()} builds the
 * program from the shaders given with {@link #setShaders}, {@link #draw} draws a texture with it.
 * Subclasses look their uniforms up in onInit or findUniforms and set them in onBeforeDraw,
 * onPreDraw or applyUniforms, which run before every draw.
 */
public class FilterEffect extends GPUImageFilter {
    public String vertexShader;
    public String fragmentShader;
    /** The program built by init(); programHandle is the same program. */
    public int programId;
    public int programHandle;
    public int positionLocation;
    public int textureCoordinateLocation;
    public int textureLocation;

    public FilterEffect() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public FilterEffect(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        setShaders(vertexShader, fragmentShader);
    }

    public void setShaders(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * Builds the program and looks up the attributes and uniforms. Needs a current GL context.
     */
    public void init() {
        programId = OpenGlUtils.loadProgram(vertexShader, fragmentShader);
        programHandle = programId;
        positionLocation = GLES20.glGetAttribLocation(programId, "position");
        textureCoordinateLocation = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        textureLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        onInit();
        findUniforms();
        onInitialized();
    }

    /**
     * Draws the texture over the quad given by the two coordinate buffers with this program.
     */
    public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(programId);
        setUniforms();
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordinateLocation, 2, GLES20.GL_FLOAT, false, 0,
                textureBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordinateLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordinateLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /** GPUImage's hook before its draw call: the subclass sets its uniforms. */
    @Override
    protected void onDrawArraysPre() {
        setUniforms();
    }

    public final void setUniforms() {
        onBeforeDraw();
        onPreDraw();
        applyUniforms();
    }

    public void findUniforms() {
    }

    public void onBeforeDraw() {
    }

    public void onPreDraw() {
    }

    public void applyUniforms() {
    }
}
