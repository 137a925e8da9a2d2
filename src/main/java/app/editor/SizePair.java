/*
 * Adds a primary and a secondary size to a Point2; CircleIndicatorDrawer2 draws only this
 * ColorItem type and uses these sizes as radii.
 */
package app.editor;

public class SizePair extends Point2 implements ColorItem {
    public int primarySize;
    public int secondarySize;

    public int getPrimarySize() {
        return primarySize;
    }

    public int getSecondarySize() {
        return secondarySize;
    }

    public void setPrimarySize(int primarySize) {
        this.primarySize = primarySize;
    }

    public void setSecondarySize(int secondarySize) {
        this.secondarySize = secondarySize;
    }
}
