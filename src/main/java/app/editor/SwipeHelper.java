package app.editor;

import android.view.View;

/**
 * The motion-sticker camera's mode bar (filters, stickers, ...): hidden while a panel takes its
 * place and shown again in normal mode.
 */
public class SwipeHelper {
    public View container;

    public SwipeHelper(View container) {
        this.container = container;
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }

    public void hide() {
        container.setVisibility(View.GONE);
    }
}
