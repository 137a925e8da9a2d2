package app.editor;

import android.content.Context;

import com.zalratec.funface.idl.FFFaceModelBase;

/**
 * Supplies both face-model paths by reading raw resources, primary and secondary from separate
 * TextureType entries.
 */
public class FaceModelPaths extends FaceDeformFilter {
    public FaceModelPaths(Context context, FFFaceModelBase faceModel) {
        super(context, faceModel);
    }

    @Override
    public String getPrimaryModelPath(Context context) {
        return GlUtils.readRawResource(context, TextureType.MODEL_PRIMARY);
    }

    @Override
    public String getSecondaryModelPath(Context context) {
        return GlUtils.readRawResource(context, TextureType.MODEL_SECONDARY);
    }
}
