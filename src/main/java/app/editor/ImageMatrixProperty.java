package app.editor;

import android.graphics.Matrix;
import android.util.Property;
import android.widget.ImageView;

/**
 * Animatable {@link Property} for the image matrix of an {@link ImageView}.
 * {@link #get(ImageView)} returns a reused {@link Matrix} instance.
 */
public class ImageMatrixProperty extends Property<ImageView,Matrix> {

	public final Matrix matrix=new Matrix();
	
	public ImageMatrixProperty() {
		super(Matrix.class, "imageMatrixProperty");
	}

	@Override
	public Matrix get(ImageView object) {
		// Copies into the one shared instance, so a caller that keeps the result must copy it
		// before the next get.
		matrix.set(object.getImageMatrix());
		return matrix;
	}

	@Override
	public void set(ImageView object, Matrix value) {
		object.setImageMatrix(value);
	}


}
