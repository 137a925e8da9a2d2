package app.editor;

import android.graphics.Matrix;
import android.view.MotionEvent;

/**
 * Touch events mapped into another view's coordinates.
 */
public class MotionEventUtils {

    /**
     * A copy of the event with every pointer mapped through the matrix; the event itself is left
     * as it is.
     */
    public static MotionEvent transformMotionEvent(MotionEvent event, Matrix matrix) {
        MotionEvent transformed = MotionEvent.obtain(event);
        transformed.transform(matrix);
        return transformed;
    }
}
