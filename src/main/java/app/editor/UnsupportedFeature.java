package app.editor;

/**
 * The motion-sticker camera's long-press video capture, which this build doesn't have: the
 * camera never creates one, and starting one fails.
 */
public class UnsupportedFeature {

    public void start() {
        throw new UnsupportedOperationException("video capture is not supported");
    }
}
