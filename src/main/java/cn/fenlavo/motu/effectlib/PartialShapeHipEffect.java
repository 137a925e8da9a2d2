/*
 * Hip reshaping guided by a hip sticker. initAccessory places the sticker at 30% of the screen
 * width with rotation turned off. updateAutoEffectSync maps the sticker's center into bitmap
 * pixels and runs one thin pass whose horizontal direction follows the indicator's mirrored flag.
 * onOk stores that flag as 180 or 0 in a static field shared by all instances, and getReportParams
 * appends it as "r180" or "r0".
 */
package cn.fenlavo.motu.effectlib;

import com.selfie.beautycam.camera.makeup.R;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import app.editor.FloatPoint;
import app.editor.LayoutController2;
import app.editor.ScreenSize;

public class PartialShapeHipEffect extends PartialShapeBodyBaseEffect {
	private boolean mIsFlipped = false;

	private static final String TAG = "FBSHip";

	private static int sLastAccessoryRotate = 0;

	public PartialShapeHipEffect(LayoutController2 controller) {
		super(controller, R.string.shape_hip_title, "shape_hip");
	}

	public static int getLastAccessoryRotate() {
		return sLastAccessoryRotate;
	}

	@Override
	public String getReportParams() {
		// With empty superclass params the result is just "r0" or "r180"; otherwise the rotation
		// part follows an underscore.
		String superParams = super.getReportParams();
		String params = "r" + sLastAccessoryRotate;
		if (TextUtils.isEmpty(superParams)) {
			return params;
		} else {
			return superParams + "_" + params;
		}
	}

	@Override
	public boolean onOk() {
		if (mIsFlipped) {
			sLastAccessoryRotate = 180;
		} else {
			sLastAccessoryRotate = 0;
		}
		return super.onOk();
	}

	@Override
	public void updateAutoEffectSync(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		FloatPoint center = new FloatPoint(mAccessoryImage.getCenter());
		float[] values = new float[9];
		Matrix matrix = getGroundImage().getMatrix();
		matrix.getValues(values);

		// Inverts the ground matrix's translation and x scale; e.g. center x 500, offset 50 and
		// scale 0.5 give bitmap x 900. The y coordinate is also divided by the x scale.
		int px = (int) ((center.x - values[2]) / values[0]);
		int py = (int) ((center.y - values[5]) / values[0]);

		float scale = this.getAccessoryScale();

		mIsFlipped = getScreenControl().rightIndicator.mirrored;

		// The span grows with the guide's zoom: width 1400 at scale 1 gives 100. Unflipped, the
		// pass centers 50 left of the guide and pulls toward a point 100 right and 100 up, with
		// radius 150. Flipped mirrors this horizontally.
		float spanX = 1 * scale * width / 14;

		if (mIsFlipped) {
			thin(bitmap, (int) (px + spanX), py, (int) (px - spanX * 0.5),
					(int) (py - spanX), mThinProgress);
		} else {
			thin(bitmap, (int) (px - spanX * 0.5), py, (int) (px + spanX),
					(int) (py - spanX), mThinProgress);
		}
	}

	@Override
	public void calculateGuidePoints() {

	}

	@Override
	public void initAccessory() {

		Drawable accessory = getActivity().getResources().getDrawable(R.drawable.hip_guide);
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
		// This scale makes the guide's longer side 30% of the screen width.
		float scale = (ScreenSize.getScreenWidth() * 0.3f) / (size);
		mAccessoryImage.zoom(scale);
		mAccessoryImage.refreshMatrix();
		getScreenControl().rightIndicator.selectView(mAccessoryImage);
		getScreenControl().rightIndicator.setLoupeEnabled(false);
	}

	@Override
	public String getTag() {
		return TAG;
	}

}
