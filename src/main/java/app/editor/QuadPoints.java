/*
 * Stores the four corners of a quadrilateral. transform maps each corner through an Android Matrix
 * and returns them in a new QuadPoints. All four corners must be non-null first, or the call
 * throws.
 */
package app.editor;

import android.graphics.Matrix;

public class QuadPoints {
    public FloatPoint topLeft;
    public FloatPoint topRight;
    public FloatPoint bottomRight;
    public FloatPoint bottomLeft;

    public QuadPoints transform(Matrix m) {
        QuadPoints points = new QuadPoints();
        // Each mapped result is wrapped in a new FloatPoint for the returned quad.
        points.topLeft = new FloatPoint(this.topLeft.transform(m));
        points.topRight = new FloatPoint(this.topRight.transform(m));
        points.bottomRight = new FloatPoint(this.bottomRight.transform(m));
        points.bottomLeft = new FloatPoint(this.bottomLeft.transform(m));
        return points;
    }
}
