package app.editor;

/**
 * A view that shows the focus state of the camera (focus ring, face frames).
 */
public interface FocusStateListener {
    void onFocusStart();

    void onFocusSuccess(boolean autoFocus);

    void onFocusFail(boolean autoFocus);

    void clear();
}
