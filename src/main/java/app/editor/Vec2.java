/*
 * A mutable 2D float point or vector, with static helpers for midpoints, differences, distances
 * and the sine and cosine of an angle. Points can also be mapped through an
 * android.graphics.Matrix. Setters and offset change x and y in place, while the mapping methods
 * and static helpers return new objects.
 */
package app.editor;

import android.graphics.Matrix;
import android.graphics.Point;

/**
 * 表示2维坐标的点或者向量
 */
public class Vec2 {
    @Override
    public String toString() {
        return " " + x + " " + y;
    }

    public float x;
    public float y;

    public Vec2(double tx, double ty) {
        x = (float)tx;
        y = (float)ty;
    }

    /**
     * Double inputs are narrowed to float.
     */
    public void setFrom(double tx, double ty) {
        x = (float)tx;
        y = (float)ty;
    }

    public void set(float tx, float ty) {
        x = tx;
        y = ty;
    }

    public void copyFrom(Vec2 vec) {
        x = vec.x;
        y = vec.y;
    }

    public Vec2(float tx, float ty) {
        x = tx;
        y = ty;
    }

    public Vec2(Vec2 another) {
        x = another.x;
        y = another.y;
    }

    public Vec2() {
        x = 0;
        y = 0;
    }

    /**
     * Uses only the first two rows of the 3x3 values, so any perspective terms are ignored.
     * Example: a translate of (5, 0) maps (1, 2) to (6, 2).
     */
    public Vec2 mapBy(Matrix matrix) {
        float[] v = new float[9];
        float x2, y2;
        matrix.getValues(v);
        x2 = (v[0] * x + v[1] * y + v[2]);
        y2 = (v[3] * x + v[4] * y + v[5]);
        return new Vec2(x2, y2);
    }

    /**
     * If the matrix cannot be inverted, invert leaves the new identity matrix unchanged, so the
     * result equals this point.
     */
    public Vec2 mapByInverse(Matrix matrix) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        return mapBy(inverse);
    }

    public void offset(float dx, float dy) {
        x += dx;
        y += dy;
    }

    public static Vec2 midpoint(Vec2 firstPoint, Vec2 secondPoint) {
        Vec2 midpoint = new Vec2();
        midpoint.set((firstPoint.x + secondPoint.x) / 2, (firstPoint.y + secondPoint.y) / 2);
        return midpoint;
    }

    /**
     * Uses the same affine mapping as mapBy, but the int cast truncates toward zero: 2.7 becomes 2
     * and -2.7 becomes -2.
     */
    public static Point mapPoint(Point original, Matrix matrix) {
        float[] v = new float[9];
        int x2, y2;
        matrix.getValues(v);
        x2 = (int)(v[0] * original.x + v[1] * original.y + v[2]);
        y2 = (int)(v[3] * original.x + v[4] * original.y + v[5]);
        return new Point(x2, y2);
    }

    /**
     * Returns b minus a: for a = (1, 1) and b = (4, 5) the result is (3, 4).
     */
    public static Vec2 subtract(Vec2 a, Vec2 b) {
        Vec2 result = new Vec2();
        result.x = b.x - a.x;
        result.y = b.y - a.y;
        return result;
    }

    /**
     * Returns (sin, cos) of the angle from a to b around base, with the sign of sin taken from the
     * cross product. Example: base (0, 0), a (1, 0) and b (0, 1) give (1, 0). A zero-length arm
     * divides 0 by 0 and yields NaN.
     */
    public static Vec2 angleBetween(Vec2 a, Vec2 b, Vec2 base) {
        float x1 = a.x - base.x;
        float y1 = a.y - base.y;
        float x2 = b.x - base.x;
        float y2 = b.y - base.y;
        float nL = (float)Math.sqrt(x1 * x1 + y1 * y1);
        float nR = (float)Math.sqrt(x2 * x2 + y2 * y2);
        float sinValue = (x1 * y2 - x2 * y1) / (nL * nR);
        float cosValue = (x1 * x2 + y1 * y2) / (nL * nR);
        return new Vec2(sinValue, cosValue);
    }

    /**
     * Unit vector perpendicular to the first matrix column, (-v[3], v[0]) / n. For example, a pure
     * scale of 2 gives (0, 1).
     */
    public static Vec2 normalFromMatrix(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);

        float n = (float)Math.sqrt(v[0] * v[0] + v[3] * v[3]);
        float vX = -v[3] / n;
        float vY = v[0] / n;
        return new Vec2(vX, vY);
    }

    public static float distance(Vec2 a, Vec2 b) {
        float dx = b.x - a.x;
        float dy = b.y - a.y;
        return (float)Math.sqrt(dx * dx + dy * dy);
    }

    public static float distance(Point a, Point b) {
        float dx = b.x - a.x;
        float dy = b.y - a.y;
        return (float)Math.sqrt(dx * dx + dy * dy);
    }
}
