package app.editor.layer;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.editor.FaceFrame;
import app.editor.ScreenControl;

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
}
