package app.editor.layer;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.editor.FaceFrame;
import app.editor.ScreenControl;
import app.editor.Vec2;

/**
 * The image layer (FaceFrame) under the name the ground image and the screen's overlays use.
 */
public class CropSettings extends FaceFrame {

    public CropSettings(ImageView imageView, Bitmap bitmap, int viewWidth, int viewHeight, ScreenControl screen) {
        super(imageView, bitmap, viewWidth, viewHeight, screen);
    }

    public CropSettings(ImageView imageView, Bitmap bitmap, ScreenControl screen) {
        super(imageView, bitmap, screen);
    }

    /**
     * Whether touches may change the layer (setTouchEnabled).
     */
    public boolean isEditable() {
        return touchEnabled;
    }

    /**
     * Where the layer sits in the view: the middle of its bitmap mapped through its matrix.
     */
    public Bounds getBounds() {
        float[] centre = {imageWidth / 2f, imageHeight / 2f};
        imageMatrix.mapPoints(centre);
        return new Bounds(new Vec2(centre[0], centre[1]));
    }

    /**
     * A layer's place in the view.
     */
    public static class Bounds {
        public final Vec2 center;

        public Bounds(Vec2 center) {
            this.center = center;
        }
    }
}
