/*
 * A GPU filter built from the photo_filter vertex and fragment shader resources, fed by a float
 * "bound" and two vec3 uniforms, "param1" and "param2". findUniforms looks up their locations in
 * programHandle, and applyUniforms uploads the current values, so findUniforms must run first. The
 * constructor sets bound to -1, gives param1 three zeros and gives param2 three fixed constants.
 */
package app.editor;

import android.content.Context;
import android.opengl.GLES20;

import com.selfie.beautycam.camera.makeup.R;

public class PhotoFilter extends FilterEffect {
    private static final float DEFAULT_BOUND = 0.0f;
    private static final float rPa = 0.9444f;
    private static final float rPb = 0.0472f;
    private static final float rPc = 1.0f;

    public int boundLocation;
    public float boundValue = DEFAULT_BOUND;
    public int param1Location;
    public FilterItem param1;
    public int param2Location;
    public FilterItem param2;

    @Override
    public void findUniforms() {
        // A name that the shader lacks gives location -1, and GL ignores uniform calls on -1.
        boundLocation = GLES20.glGetUniformLocation(programHandle, "bound");
        param1Location = GLES20.glGetUniformLocation(programHandle, "param1");
        param2Location = GLES20.glGetUniformLocation(programHandle, "param2");
    }

    public void setBound(float bound) {
        boundValue = bound;
    }

    public void setParams(FilterItem param1, FilterItem param2) {
        this.param1 = param1;
        this.param2 = param2;
    }

    @Override
    public void applyUniforms() {
        // Nothing is uploaded, not even bound, until both params are set. Each params array needs
        // at least three floats.
        if (param1 != null && param2 != null) {
            GLES20.glUniform1f(boundLocation, this.boundValue);
            GLES20.glUniform3f(param1Location, param1.params[0], param1.params[1], param1.params[2]);
            GLES20.glUniform3f(param2Location, param2.params[0], param2.params[1], param2.params[2]);
        }
    }

    public PhotoFilter(Context context) {
        String vertexShader = RawResourceReader.readRawResource(R.raw.photo_filter_vertex);
        String fragmentShader = RawResourceReader.readRawResource(R.raw.photo_filter_fragment);
        setShaders(vertexShader, fragmentShader);

        // Replaces the 0.0 default with -1.0.
        setBound(-1.0f);

        FilterItem param1 = new FilterItem();
        param1.params = new float[]{0.0f, 0.0f, 0.0f};

        FilterItem param2 = new FilterItem();
        param2.params = new float[]{rPa, rPb, rPc};

        setParams(param1, param2);
    }
}
