package app.editor;

import android.app.Activity;

/**
 * Hook the collage result page runs before its default back handling. Leaving the page needs
 * nothing more than that default: the collage editor that opened the page is shown again.
 */
public class BackHandler {
    private static final BackHandler INSTANCE = new BackHandler();

    public static BackHandler getInstance() {
        return INSTANCE;
    }

    public void handleBack(Activity activity) {
    }
}
