/*
 * A RangeValue with an extra size, usable where a ColorItem is drawn.
 */
package app.editor;

public class IndicatorSize extends RangeValue implements ColorItem {
	public int size;

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
