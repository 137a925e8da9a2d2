package app.editor;

public class PointMover {
    public void moveBy(float f, float f2, Vec2 pointTarget) {
        pointTarget.offset(f, f2);
    }
}
