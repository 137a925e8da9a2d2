package app.editor;

/**
 * Plane geometry for touch gestures and reveal animations.
 */
public class GeometryUtils {

    /**
     * The direction from (x1, y1) to (x2, y2) in degrees, -180..180, clockwise on screen.
     */
    public static double angle(float x1, float y1, float x2, float y2) {
        return Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    /**
     * The distance from (x, y) to the farthest corner of the rectangle.
     */
    public static float distanceToFurthestCorner(float x, float y, float left, float top,
            float right, float bottom) {
        float dx = Math.max(Math.abs(x - left), Math.abs(x - right));
        float dy = Math.max(Math.abs(y - top), Math.abs(y - bottom));
        return (float) Math.hypot(dx, dy);
    }

    /**
     * a >= b, allowing a to fall short of b by less than epsilon.
     */
    public static boolean greaterOrEqual(float a, float b, float epsilon) {
        return a > b - epsilon;
    }
}
