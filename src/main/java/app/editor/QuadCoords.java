package app.editor;

import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Texture coordinates of the camera quad, in GPUImage's corner order.
 */
public class QuadCoords {
    public static final float[] TEXTURE_COORDS = TextureRotationUtil.TEXTURE_NO_ROTATION;

    /**
     * The quad's texture coordinates turned by rotation; mirror (the front camera's picture) and
     * flipHorizontal each flip it left to right, flipVertical top to bottom.
     */
    public static float[] getRotatedCoords(Rotation rotation, boolean mirror, boolean flipHorizontal,
            boolean flipVertical) {
        return TextureRotationUtil.getRotation(rotation, mirror != flipHorizontal, flipVertical);
    }
}
