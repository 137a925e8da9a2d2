package app.editor;

/**
 * Current coordinate of the moving dot, reported by CoordinateAnimator.
 */
public class CoordinateValue implements ColorItem {

    public int coordinate;

    public int getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(int coordinate) {
        this.coordinate = coordinate;
    }
}
