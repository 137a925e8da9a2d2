/*
 * Holds an integer start and end pair that can be passed wherever a ColorItem is expected.
 */
package app.editor;

public class RangeValue implements ColorItem{
    public int start;
    public int end;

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
