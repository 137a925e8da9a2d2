package app.editor;

public class PointState {
    /**
     * Stores new FloatPoint instances built from s and e rather than the caller's objects. visible
     * may be null.
     */
    public PointState(final int m, final FloatPoint s, final FloatPoint e, final Boolean visible) {
        mode = m;
        this.visible = visible;
        start = new FloatPoint(s);
        end = new FloatPoint(e);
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
