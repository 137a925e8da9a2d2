package app.editor;

import android.view.View;

/**
 * Passes a view's layout passes on to its {@link LayoutChangeListener}.
 */
public class LayoutChangeNotifier {
    public View view;
    public LayoutChangeListener listener;

    public LayoutChangeNotifier(View view) {
        this.view = view;
    }

    public void setListener(LayoutChangeListener listener) {
        this.listener = listener;
    }

    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (listener != null) {
            listener.onLayoutChange(view, left, top, right, bottom);
        }
    }
}
