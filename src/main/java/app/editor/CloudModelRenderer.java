package app.editor;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalratec.funface.idl.FFFaceModel72;
import com.zalratec.funface.idl.FFFaceModelCloud;

/**
 * Emotion effect renderer for a cloud face model, drawn through its 72-point form. Stand-in like
 * Model72Renderer.
 */
public class CloudModelRenderer extends Model72Renderer {

    public CloudModelRenderer(Context context, FFFaceModelCloud faceModel, Bitmap bitmap) {
        super(context, FFFaceModel72.convertTo72(faceModel), bitmap);
    }
}
