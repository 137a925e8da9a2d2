package app.editor;

/**
 * Listener of {@link countdown.DelayTimer}: told which countdown delay is now selected, so the
 * camera screen can show the matching timer icon.
 */
public interface CameraActionCallback {

    void onDelayThree();

    void onDelayFive();

    void onDelayTen();

    void onDelayOff();
}
