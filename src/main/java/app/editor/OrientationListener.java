package app.editor;

/**
 * A camera overlay told about device orientation changes, in degrees.
 */
public interface OrientationListener {
    void onOrientationChanged(int orientation, boolean isTouching);
}
