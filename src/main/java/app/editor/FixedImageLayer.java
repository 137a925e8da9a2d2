/*
 * A stroke renderer that calls setEnabled(false) right after the superclass constructor, so each
 * instance starts disabled.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

public class FixedImageLayer extends StrokeRenderer {
	public FixedImageLayer(Canvas canvas, ImageView widget, Bitmap bitmap, boolean isMask,
			UndoRedoQueue undoQueue) {
		super(canvas, widget, bitmap, isMask, undoQueue);
		setEnabled(false);
	}
}
