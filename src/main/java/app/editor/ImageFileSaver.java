package app.editor;

/**
 * Saves an image to a file. ImageDecoder's first commit calls this type ImageSaver, a name that
 * the editor's temp-file saver holds in this package.
 */
public interface ImageFileSaver {

    /** Saves to savePath, or to the default path when it is null; true when written. */
    boolean saveToFile(String savePath);
}
