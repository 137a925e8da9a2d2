/*
 * Magnifier subclass constructed with all-null arguments. It exposes the parent's point and handle
 * hit tests under other names and adds a locked flag.
 */
package app.editor;

public class PlaceholderPanel extends Magnifier {
    protected PlaceholderPanel() {
        super(null, null, null, null, null);
    }

	@Override
	public void hide() {
		throw null;
	}

	public boolean handleEvent(FloatPoint pts, int evtType) {
		throw null;
	}

	/**
	 * Set while the frame may not be moved.
	 */
	public boolean locked;

	public boolean isInsideBounds(FloatPoint point, int padding) {
		return containsPoint(point, padding);
	}

	public boolean checkHandleHit(FloatPoint point, int padding) {
		return handleTouch(point, padding);
	}

	/**
	 * Only resets the inherited active flag.
	 */
	public void clearSelection() {
		this.active = false;
	}
}
