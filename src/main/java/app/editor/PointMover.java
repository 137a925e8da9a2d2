/*
 * Moves a point in place by passing dx and dy to its offset method.
 */
package app.editor;

public class PointMover {
    public void moveBy(float dx, float dy, Vec2 pointTarget) {
        pointTarget.offset(dx, dy);
    }
}
