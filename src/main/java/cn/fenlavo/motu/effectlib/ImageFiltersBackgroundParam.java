/*
 * Reads a two- or three-element array as a parsing-file path, a background-file path and an
 * optional boundary-file path. A null array or any other length leaves the paths null and the
 * parameter uninitialized. mMvcFilePath defaults to "mvc.data" and changes only through its
 * setter.
 */
package cn.fenlavo.motu.effectlib;

public class ImageFiltersBackgroundParam extends BaseImageFiltersParam {

	private String mParsingFilePath = null;
	private String mBackgroundFilePath = null;
	private String mBoundaryFilePath = null;
	private String mMvcFilePath = "mvc.data";
	public ImageFiltersBackgroundParam(String[] params) {
		super(params);
		if (params == null || (params.length != 2 && params.length != 3))
			return;
		mParsingFilePath = params[0];
		mBackgroundFilePath = params[1];
		if (params.length == 3) {
			mBoundaryFilePath = params[2];
		}
		setInitialized(true);
	}

	public String getBackgroundFilePath() {
		return mBackgroundFilePath;
	}

	public String getBoundaryFilePath() {
		return mBoundaryFilePath;
	}

	public String getMvcFilePath() {
		return mMvcFilePath;
	}

	public String getParsingFilePath() {
		return mParsingFilePath;
	}

	public void setMvcFilePath(String mvcFilePath) {
		mMvcFilePath = mvcFilePath;
	}
}
