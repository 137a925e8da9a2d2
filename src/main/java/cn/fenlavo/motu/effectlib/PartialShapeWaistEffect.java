/*
 * Waist reshaping guided by a waist sticker sized to 40% of the screen width. Each auto pass maps
 * the sticker's center into bitmap pixels and runs two thin passes, one from each side, both
 * pulled toward that center. The second pass works on the output of the first.
 */
package cn.fenlavo.motu.effectlib;

import com.selfie.beautycam.camera.makeup.R;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.editor.FloatPoint;
import app.editor.LayoutController2;
import app.editor.ScreenSize;

public class PartialShapeWaistEffect extends PartialShapeBodyBaseEffect {
	private static final String TAG = "FBSWaist";

	public PartialShapeWaistEffect(LayoutController2 controller) {
		super(controller, R.string.shape_waist_title, "shape_waist");
	}

	@Override
	public void initAccessory() {
		Drawable accessory = getActivity().getResources().getDrawable(R.drawable.waist_guide);
		Bitmap bitmap = ((BitmapDrawable) accessory).getBitmap();
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.max(width, height);
		mAccessoryImage = getScreenControl().addSticker(bitmap, 0);
		if (mAccessoryImage == null) {
			return;
		}
		mAccessoryImage.setLabel(getTag());
        mAccessoryImage.setRotationEnabled(false);
		// This scale makes the guide's longer side 40% of the screen width; the indicator's marker
		// and loupe are then turned off.
		float scale = (ScreenSize.getScreenWidth() * 0.4f) / (size);
		mAccessoryImage.zoom(scale);
		mAccessoryImage.refreshMatrix();
		getScreenControl().rightIndicator.selectView(mAccessoryImage);
		getScreenControl().rightIndicator.setMarkerVisible(false);
		getScreenControl().rightIndicator.setLoupeEnabled(false);
	}

	@Override
	public void updateAutoEffectSync(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		FloatPoint center = new FloatPoint(mAccessoryImage.getCenter());
		float[] values = new float[9];
		Matrix matrix = getGroundImage().getMatrix();
		matrix.getValues(values);
		// Bitmap position of the guide center: the ground matrix's translation is removed and the
		// result divided by its x scale, for y as well.
		int px = (int) ((center.x - values[2]) / values[0]);
		int py = (int) ((center.y - values[5]) / values[0]);
		float scale = getAccessoryScale();
		// E.g. width 1400 at guide scale 1 gives a span of 200. Each pass covers a 400x400 patch
		// centered 200 pixels from the guide center, with its target 28 pixels (200/7) closer to
		// the center.
		float spanX = 1 * scale * width / 7;
		thin(bitmap, (int) (px - spanX), py, px, py, mThinProgress);
		thin(bitmap, (int) (px + spanX), py, px, py, mThinProgress);
	}


	@Override
	public void calculateGuidePoints() {
	}

	@Override
	public String getTag() {
		return TAG;
	}

}
