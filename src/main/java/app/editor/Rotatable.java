package app.editor;

/**
 * A camera control that turns to follow the device orientation.
 */
public interface Rotatable {
    /**
     * @param degree the device orientation in degrees
     * @param animation whether to turn gradually
     */
    void setDegree(int degree, boolean animation);
}
