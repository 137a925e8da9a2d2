package app.editor;

/**
 * A touch a tool hands on to the screen: how many fingers, where the first two are, and whether
 * the fingers were lifted.
 */
public class ScreenEvent {
    public final int pointerCount;
    public final Vec2 first;
    public final Vec2 second;
    public final boolean up;

    public ScreenEvent(int pointerCount, Vec2 first, Vec2 second, boolean up) {
        this.pointerCount = pointerCount;
        this.first = first;
        this.second = second;
        this.up = up;
    }
}
