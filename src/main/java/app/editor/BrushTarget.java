package app.editor;

import android.graphics.Bitmap;

/**
 * A drawing surface that undo and redo put a saved bitmap back into.
 */
public interface BrushTarget {
    void reset(Bitmap result);
}
