/*
 * Float 2D point with static geometry helpers for distances, signed angles, perpendicular-line
 * intersections and applying Android Matrix values to int and float points. Direction pairs are
 * kept as (sin, cos) in x and y. unitVectorBetween and fromMatrixRotation both produce that
 * layout, and angle reads it back through atan2. Int Point helpers truncate results toward zero.
 */
package app.editor;

import android.graphics.Matrix;
import android.graphics.Point;

import java.util.List;

public class FloatPoint {

    public float x = 0, y = 0;

    public FloatPoint() {

    }

    public FloatPoint(float x1, float y1) {
        x = x1;
        y = y1;
    }

    public FloatPoint(double x1, double y1) {
        x = (float) x1;
        y = (float) y1;
    }

    public FloatPoint(FloatPoint other) {
        x = other.x;
        y = other.y;
    }

    public FloatPoint(Point other) {
        x = other.x;
        y = other.y;
    }

    // calculate the distance between two points
    public static float distance(Point p1, Point p2) {
        // distance in one side is determined by difference of coordinates across that axis
        float distance_x = p2.x - p1.x;
        float distance_y = p2.y - p1.y;
        return (float) Math.sqrt((distance_x * distance_x)
                + (distance_y * distance_y));
    }

    // calculate the distance between two points
    public static float distance(FloatPoint p1, FloatPoint p2) {
        // distance in one side is determined by difference of coordinates across that axis
        float distance_x = p2.x - p1.x;
        float distance_y = p2.y - p1.y;
        return (float) Math.sqrt((distance_x * distance_x)
                + (distance_y * distance_y));
    }

    // angle in degrees between the vectors from v to p0 and from v to p1
    public static double angle(FloatPoint p0, FloatPoint p1, FloatPoint v) {
        // unitVectorBetween gives (sin, cos) of the turn, so atan2(x, y) yields a signed angle in
        // degrees. For p0=(1,0), p1=(0,1) and v=(0,0) the vector is (1,0) and the result is 90.
        FloatPoint unitvector = unitVectorBetween(p0, p1, v);
        if (unitvector.y == 0 && unitvector.x > 0) {
            return 90.0;
        }
        if (unitvector.y == 0 && unitvector.x < 0) {
            return -90.0;
        }
        double angle = Math.atan2(unitvector.x, unitvector.y) * 180.0 / Math.PI;

        return angle;
    }

    public static FloatPoint unitVectorBetween(FloatPoint p0, FloatPoint p1, FloatPoint v) {
        float dx1 = p0.x - v.x;
        float dy1 = p0.y - v.y;
        float dx2 = p1.x - v.x;
        float dy2 = p1.y - v.y;

        // cross and dot products of the two vectors
        float cosine = dx1 * dy2 - dx2 * dy1;
        float dot = dx1 * dx2 + dy1 * dy2;

        // divide by the product of the lengths
        float sqrt1 = (float) Math.sqrt(dx1 * dx1 + dy1 * dy1);
        float sqrt2 = (float) Math.sqrt(dx2 * dx2 + dy2 * dy2);
        // If v coincides with p0 or p1, a length is zero and both components come out non-finite.
        float scale = sqrt1 * sqrt2;
        return new FloatPoint(cosine / scale, dot / scale);
    }

    /**
     * Intersects the line through line1 perpendicular to the direction from p to line1 with the
     * line through line2 perpendicular to the direction from p to line2. For p=(0,0), line1=(0,2)
     * and line2=(3,0) the first special case applies and the result is (3,2).
     */
    public static FloatPoint intersection(FloatPoint line1, FloatPoint line2,
                                          FloatPoint p) {
        FloatPoint intersect = new FloatPoint();
        FloatPoint pl1 = subtract(p, line1);
        FloatPoint pl2 = subtract(p, line2);
        //this results in vertical or horizontal lines
        if (pl1.x == 0 && pl2.y == 0) {
            intersect.x = line2.x;
            intersect.y = line1.y;
            return intersect;
        }
        if (pl1.y == 0 && pl2.x == 0) {
            intersect.x = line1.x;
            intersect.y = line2.y;
            return intersect;
        }
        //general line
        float oldslope = (line1.y - p.y) / (p.x - line1.x);
        float newSlope = (line2.y - p.y) / (p.x - line2.x);
        if (p.x == line1.x) {
            // line parallel to y
            intersect.y = line1.y;
            intersect.x = line2.x + newSlope * (line1.y - line2.y);
        } else if (p.x == line2.x) {
            // line parallel to y
            intersect.y = line2.y;
            intersect.x = line1.x + oldslope * (line2.y - line1.y);
        } else {
            intersect.y = (line2.x - line1.x - line2.y * newSlope + line1.y
                    * oldslope)
                    / (oldslope - newSlope);
            intersect.x = line2.x + newSlope * (intersect.y - line2.y);
        }
        return intersect;
    }

    // returns the rotation of a matrix as (sin, cos)
    public static FloatPoint fromMatrixRotation(Matrix m) {
        // values[0] and values[1] are the scale-x and skew-x entries, s·cos and -s·sin for a
        // rotation with uniform scale s, so dividing by s recovers both. A 90 degree rotation
        // gives (1, 0).
        float[] values = new float[9];
        m.getValues(values);
        // find the rotation angle
        float scalex = (float) Math.sqrt(values[0] * values[0] + values[1]
                * values[1]);
        float cosx = values[0] / scalex;
        float sinx = -values[1] / scalex;
        return new FloatPoint(sinx, cosx);
    }

    /**
     * Returns p2 minus p1, the vector from p1 to p2, not p1 minus p2.
     */
    public static FloatPoint subtract(FloatPoint p1, FloatPoint p2) {
        FloatPoint result = new FloatPoint();
        result.x = (p2.x - p1.x);
        result.y = (p2.y - p1.y);
        return result;
    }

    /**
     * Horizontal extent, max x minus min x: x values 5, 2 and 9 give 7, and null or empty input
     * gives 0.
     */
    public static float width(List<Point> pts) {
        if (pts == null || pts.size() == 0) {
            return 0;
        }
        int minX = pts.get(0).x;
        int maxX = pts.get(0).x;
        for (int i = 0; i < pts.size(); i++) {
            if (pts.get(i).x < minX) {
                minX = pts.get(i).x;
            }
            if (pts.get(i).x > maxX) {
                maxX = pts.get(i).x;
            }
        }
        return distance(new Point(minX, 0), new Point(maxX, 0));
    }

    // maps a point by the given matrix
    public static Point mapPoint(Point location, Matrix off) {
        float[] values = new float[9];
        off.getValues(values);
        // Uses only the affine entries, ignoring the perspective row, and truncates toward zero
        // when casting to int.
        int pos_x = (int) (values[0] * location.x + values[1] * location.y + values[2]);
        int pos_y = (int) (values[3] * location.x + values[4] * location.y + values[5]);
        return new Point(pos_x, pos_y);
    }


    public static Point inverseMapPoint(Point screen, Matrix window_matrix) {
        Matrix canvasMatrix = new Matrix();
        // If window_matrix cannot be inverted, invert leaves canvasMatrix as the identity, so the
        // point comes back unchanged.
        window_matrix.invert(canvasMatrix);
        return mapPoint(screen, canvasMatrix);
    }

    // flattens points into x, y pairs
    public static int[] toInterleavedArray(List<Point> pts) {
        // Null or empty input gives null, not an empty array.
        if (pts == null || pts.size() == 0) {
            return null;
        }
        int size = pts.size();
        int[] res = new int[2 * pts.size()];
        for (int i = 0; i < 2 * size; i++) {
            // Even slots take x and odd slots take y of point i/2, so [(1,2),(3,4)] becomes
            // [1,2,3,4].
            res[i] = i % 2 == 0 ? pts.get(i / 2).x : pts.get((i - 1) / 2).y;
        }
        return res;
    }

    public FloatPoint transform(Matrix off) {
        float[] values = new float[9];
        off.getValues(values);
        // Same affine mapping as mapPoint, but kept in float.
        float pos_x = values[0] * x + values[1] * y + values[2];
        float pos_y = values[3] * x + values[4] * y + values[5];
        return new FloatPoint(pos_x, pos_y);
    }

    public FloatPoint inverseTransform(Matrix window_matrix) {
        Matrix canvasMatrix = new Matrix();
        window_matrix.invert(canvasMatrix);
        return transform(canvasMatrix);
    }

    public void setFromDoubles(double x1, double y1) {
        x = (float) x1;
        y = (float) y1;
    }
    public void set(float x1, float y1) {
        x = x1;
        y = y1;
    }
    public void copyFrom(FloatPoint other) {
        x = other.x;
        y = other.y;
    }

    @Override
    public String toString() {
        return " " + x + " " + y;
    }

    public Point toPoint() {
        Point p = new Point();
        // The casts truncate toward zero, so -1.7 becomes -1.
        p.x = (int) x;
        p.y = (int) y;
        return p;
    }

}
