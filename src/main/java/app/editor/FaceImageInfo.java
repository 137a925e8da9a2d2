package app.editor;

/**
 * Size of the image a face model was detected on.
 */
public class FaceImageInfo {
    private final int width;
    private final int height;

    public FaceImageInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public FaceImageInfo clone() {
        return new FaceImageInfo(width, height);
    }
}
