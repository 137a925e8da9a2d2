package app.editor;

public class PointState {
    /**
     * Stores new FloatPoint instances built from start and end rather than the caller's objects.
     * visible may be null.
     */
    public PointState(final int mode, final FloatPoint start, final FloatPoint end, final Boolean visible) {
        this.mode = mode;
        this.visible = visible;
        this.start = new FloatPoint(start);
        this.end = new FloatPoint(end);
    }

    public FloatPoint getStart() {
        return start;
    }

    public Boolean getVisible() {
        return visible;
    }

    public FloatPoint start;
    public FloatPoint end;

    public int mode;
    public Boolean visible;

}
