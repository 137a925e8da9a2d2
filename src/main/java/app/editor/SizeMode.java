package app.editor;

/**
 * Display sizes of the editor's picture.
 */
public class SizeMode {

    /**
     * How much of the screen the picture may take.
     */
    public enum ImageControlSize {
        NORMAL_SIZE
    }
}
