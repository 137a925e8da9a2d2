package app.editor;

public class PointMover {
    public void moveBy(float f, float f2, PointTarget pointTarget) {
        pointTarget.offset(f, 0.0f);
    }
}
