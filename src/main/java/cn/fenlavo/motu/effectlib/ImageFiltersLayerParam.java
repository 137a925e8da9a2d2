/*
 * Expects exactly four strings: a file path, a layer type of 1..3, a layer effect of 1..11 and an
 * alpha of -1..255, where -1 becomes 255. The first failed check returns with the parameter
 * uninitialized.
 */
package cn.fenlavo.motu.effectlib;

public class ImageFiltersLayerParam extends BaseImageFiltersParam {

	private String mFilePath = null;
	private int mLayerType = -1;
	private int mLayerEffect = -1;
	private int mAlpha = 255;
	public ImageFiltersLayerParam(String[] params) {
		super(params);

		if (params == null || params.length < 4) {
			setInitialized(false);
			return;
		}
		mFilePath = params[0];
		mLayerType = Integer.parseInt(params[1]);
		if (mLayerType > 3 || mLayerType < 1) {
			// layer type
			setInitialized(false);
			return;
		}
		mLayerEffect = Integer.parseInt(params[2]);
		if (mLayerEffect > 11 || mLayerEffect < 1) {
			// layer effect
			setInitialized(false);
			return;
		}
		mAlpha = Integer.parseInt(params[3]);
		if (mAlpha > 255 || mAlpha < -1) {
			// alpha
			setInitialized(false);
			return;
		}
		if (mAlpha == -1) {
			mAlpha = 255;
		}
		// An array with more than four elements passes every range check above but still ends here
		// uninitialized; five elements give false, for example.
		if (params == null || params.length != 4)
			setInitialized(false);
		else
			setInitialized(true);
	}

	public int getAlpha() {
		return mAlpha;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public int getLayerEffect() {
		return mLayerEffect;
	}

	public int getLayerType() {
		return mLayerType;
	}

}
