/*
 * A face-deform GL filter that loads the mouth-warp shaders and feeds them one float uniform,
 * mouthWarp. createProgram must run before beforeDraw so that the uniform location is known;
 * beforeDraw then uploads the stored strength to that location.
 */
package app.editor;

import android.content.Context;
import android.opengl.GLES20;

import com.zalratec.funface.idl.FFFaceModel72;

public class MouthWarpFilter extends FaceDeformFilter {
    public float mouthWarpStrength;
    public int mouthWarpLocation;

    public MouthWarpFilter(Context context, FFFaceModel72 faceModel) {
        super(context, faceModel);
        // Computed once here from the face model; nothing in this class recomputes it.
        mouthWarpStrength = FaceRatioCalculator.measureFaceRatio(faceModel);
    }

    @Override
    public String getVertexShaderSource(Context context) {
        return GlUtils.readRawResource(context, ShaderSources.mouthWarpVertex);
    }

    @Override
    public String getFragmentShaderSource(Context context) {
        return GlUtils.readRawResource(context, ShaderSources.mouthWarpFragment);
    }

    @Override
    public void createProgram(Context context) {
        super.createProgram(context);
        // programHandle is set by super.createProgram, so this lookup must follow it. A name
        // missing from the shader gives -1, and GL ignores glUniform1f at location -1.
        mouthWarpLocation = GLES20.glGetUniformLocation(programHandle, "mouthWarp");
        GlUtils.checkGlError("mouthWarp");
    }

    @Override
    public void beforeDraw() {
        GLES20.glUniform1f(mouthWarpLocation, mouthWarpStrength);
    }
}
