package app.editor;

/**
 * Told when the store's pages start, resume, pause and stop.
 */
public interface LifecycleListener {
    void onStart();

    void onResume();

    void onPause();

    void onStop();
}
