package app.editor;

import android.view.View;

/**
 * Told each time a view has laid out its children.
 */
public interface LayoutChangeListener {
    void onLayoutChange(View view, int left, int top, int right, int bottom);
}
