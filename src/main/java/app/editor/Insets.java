/*
 * Adds four int edge values (left, top, right, bottom) to what Point2 holds, each with a getter
 * and setter, and marks the type as a ColorItem.
 */
package app.editor;

public class Insets extends Point2 implements ColorItem {

    public int left, top, right, bottom;

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }



}
