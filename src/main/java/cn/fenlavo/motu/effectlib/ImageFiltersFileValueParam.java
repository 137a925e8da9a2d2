/*
 * Reads a file path and an optional alpha from the first two strings. An alpha outside -1..255
 * marks the parameter uninitialized, and -1 or a missing alpha becomes 255.
 */
package cn.fenlavo.motu.effectlib;

public class ImageFiltersFileValueParam extends BaseImageFiltersParam {

	private String mFilePath = null;
	private int mAlpha = 255;
	public ImageFiltersFileValueParam(String[] params) {
		super(params);

		if (params.length > 0) {
			mFilePath = params[0];
		}
		if (params.length == 2) {
			// parseInt throws NumberFormatException on non-numeric text.
			mAlpha = Integer.parseInt(params[1]);
			if (mAlpha > 255 || mAlpha < -1) {
				// alpha
				setInitialized(false);
				return;
			}
		}
		if (mAlpha == -1) {
			mAlpha = 255;
		}
		setInitialized(true);
	}

	public int getAlpha() {
		return mAlpha;
	}

	public String getFilePath() {
		return mFilePath;
	}
}
