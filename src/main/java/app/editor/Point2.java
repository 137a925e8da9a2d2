/*
 * Mutable integer coordinate pair that can be passed wherever a ColorItem is expected.
 */
package app.editor;

public class Point2 implements ColorItem {
	
	public int x;	
	public int y;
	
	public int getX() {
		return x;
	}
	public int getY() {
		return y;
	}
	public void setX(int x) {
		this.x = x;
	}
	public void setY(int y) {
		this.y = y;
	}

}
