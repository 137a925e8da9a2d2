/*
 * A stroke renderer whose brush paints with pixels sampled from a given bitmap instead of a flat
 * color.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.widget.ImageView;

public class BitmapShaderHelper extends StrokeRenderer
{
	public BitmapShaderHelper(final Bitmap bitmap, final Canvas view,
			final ImageView brush, final Bitmap maskBitmap,
			final boolean shouldCommitColor, final UndoRedoQueue undoRedoQueue)
	{
		super(view, brush, maskBitmap, shouldCommitColor, undoRedoQueue);
		// If building the shader throws, the exception is swallowed and brushPaint keeps the setup
		// the superclass gave it.
		try
		{
			// CLAMP repeats the bitmap's edge pixels wherever a stroke reaches past its bounds.
			final Shader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			brushPaint.setShader(shader);
		}
		catch (Exception e)
		{
		}
	}

}
