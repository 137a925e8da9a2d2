package cn.fenlavo.photoview;

public enum PhotoViewAttacher$OnPhotoScaleDragListener$DragEdge {
	/**
	 * Each edge takes its own hex digit, so edges combine with OR. ALL is all four digits.
	 */
	LEFT(0x0001), TOP(0x0010), RIGHT(0x0100), BOTTOM(0x1000), ALL(0x1111), NONE(0x0);

	public final int dragEdge;

	/**
	 * True when every bit of singleEdge is set in target. NONE therefore matches any target.
	 */
	public static boolean contains(PhotoViewAttacher$OnPhotoScaleDragListener$DragEdge singleEdge, int target) {
		return ((target & (singleEdge.dragEdge)) == singleEdge.dragEdge);
	}

	PhotoViewAttacher$OnPhotoScaleDragListener$DragEdge(int edge) {
		dragEdge = edge;
	}
}
