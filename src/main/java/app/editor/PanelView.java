/*
 * Base for panels: subclasses build their view from an inflater and may override onRelease, empty
 * by default, and shouldShowPanel, true by default.
 */
package app.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class PanelView {
    public Context context;

    public PanelView(Context context) {
        this.context = context;
    }

    public abstract View createView(LayoutInflater inflater);

    public void onRelease() {
    }

    public boolean shouldShowPanel() {
        return true;
    }
}
