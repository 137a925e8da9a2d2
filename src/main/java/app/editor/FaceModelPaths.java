package app.editor;

import android.content.Context;

import com.zalratec.funface.idl.FFFaceModelBase;

/**
 * The face deformation pass: supplies its vertex and fragment shaders from the raw resources that
 * ShaderSources names.
 */
public class FaceModelPaths extends FaceDeformFilter {
    public FaceModelPaths(Context context, FFFaceModelBase faceModel) {
        super(context, faceModel);
    }

    @Override
    public String getVertexShaderSource(Context context) {
        return GlUtils.readRawResource(context, ShaderSources.VERTEX_SHADER);
    }

    @Override
    public String getFragmentShaderSource(Context context) {
        return GlUtils.readRawResource(context, ShaderSources.FRAGMENT_SHADER);
    }
}
