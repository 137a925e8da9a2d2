package app.editor;

import com.zalratec.funface.idl.FFFaceModelBase;

/**
 * Turns a face model's landmarks into GL coordinate arrays (x, y pairs).
 */
public class FaceVertexUtil {

    /**
     * Texture coordinates: 0..1 across the image, y downwards.
     */
    public static float[] landmarksToNormalized(FFFaceModelBase model) {
        int count = model.getLandmarkCount();
        float[] coords = new float[count * 2];
        for (int i = 0; i < count; i++) {
            coords[2 * i] = (float) model.getLandmark(i).x / model.getImageSize().getWidth();
            coords[2 * i + 1] = (float) model.getLandmark(i).y / model.getImageSize().getHeight();
        }
        return coords;
    }

    /**
     * Clip-space positions: -1..1, y upwards.
     */
    public static float[] landmarksToVertices(FFFaceModelBase model) {
        float[] coords = landmarksToNormalized(model);
        for (int i = 0; i < coords.length; i += 2) {
            coords[i] = coords[i] * 2 - 1;
            coords[i + 1] = 1 - coords[i + 1] * 2;
        }
        return coords;
    }
}
