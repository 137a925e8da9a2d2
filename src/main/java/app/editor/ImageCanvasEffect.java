package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

/**
 * Same as StrokeTool2, except that it starts disabled.
 */
public class ImageCanvasEffect extends StrokeTool2 {

	public ImageCanvasEffect(Canvas canvas, ImageView mainOverlay,
						   Bitmap mainBitmap, boolean isModeAdjustBlack,
						   OperationQueue2 queue) {
		super(canvas, mainOverlay, mainBitmap, isModeAdjustBlack, queue);
		setEnabled(false);
	}

}
