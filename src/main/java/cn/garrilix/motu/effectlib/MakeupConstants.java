package cn.garrilix.motu.effectlib;

/**
 * Makeup constants of the garrilix filters.
 */
public class MakeupConstants {

public enum MakeupType {
	/**
	 * The casts truncate: 255 * 0.08 gives 20, 255 * 0.1 gives 25, and 255 * 0.18 gives 45. Each
	 * index from 0 to 7 is used once, while priority values are shared.
	 */
	FOUNDATION("foundation", 0, "粉底", 6, (int) (255 * 0.08), 1.0f),

	EYESHADOW("eyeshadow", 1, "眼影", 4, 50, 1.0f),

	BLUSH("blush", 2, "腮红", 2, (int) (255 * 0.1), 1.0f),

	COOLEYE("cooleye", 2, "美瞳", 7, (int) (255 * 0.1), 1.0f),

	EYELINE("eyeline", 2, "眼线", 5, 50, 0.65f),

	LIPSTICK("lipstick", 2, "唇彩", 0, 50, 1.0f),

	HAIR("hair", 3, "染发", 3, 50, 1.0f),

	EYELASH("eyelash", 3, "睫毛", 1, (int) (255 * 0.18), 1.0f);

	private MakeupType(String path, int priority, String label, int index,
			int alphaValue,float value) {
		mPath = path;
		mPriority = priority;
		mLabel = label;
		mAlpha = alphaValue;
		mIndex = index;
		mTotalAlpha = value;
	}

	private int mPriority = 1;

	private int mIndex = -1;

	private String mPath = "";

	private String mLabel = "";

	private int mAlpha = 20;
	
	private float mTotalAlpha = 1.0f;

	public int getPriority() {
		return mPriority;
	}
	
	public float getFactor() {
		return mTotalAlpha;
	}

}
}
