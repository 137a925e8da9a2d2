package app.editor;

/**
 * A width and height in pixels, as the camera reports them (landscape: width is the long side).
 */
public class CameraSize {
    public int width;
    public int height;

    public CameraSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
