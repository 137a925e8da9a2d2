package app.editor;

import android.widget.ImageView;

/**
 * A frame drawn over the fenlavo editor's image (a face box or the crop box) through its view.
 * The crop box is shared: its four screen corners go round the box from startCorner, and reversed
 * says the corners run the other way round.
 */
public class CropFrame {
    public static FloatPoint[] corners = {
            new FloatPoint(), new FloatPoint(), new FloatPoint(), new FloatPoint()
    };
    public static int startCorner = 0;
    public static boolean reversed = false;

    public ImageView imageView;

    public static int getStartCorner() {
        return startCorner;
    }

    public static boolean isReversed() {
        return reversed;
    }
}
