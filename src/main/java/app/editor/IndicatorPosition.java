package app.editor;

/**
 * Start and end coordinates of one indicator, read by CircleIndicatorDrawer3.
 */
public class IndicatorPosition implements ColorItem {

    private int start;
    private int end;

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

}
