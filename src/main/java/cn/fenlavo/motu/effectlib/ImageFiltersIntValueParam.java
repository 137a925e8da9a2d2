/*
 * Parses a single integer and checks it against a range chosen by filter type. The ranges are ±150
 * for type 3, ±100 for types 4 and 6, -50..150 for type 5 and ±180 for type 7; any other type is
 * rejected.
 */
package cn.fenlavo.motu.effectlib;

public class ImageFiltersIntValueParam extends BaseImageFiltersParam {

	private int mType = -1;
	private int mValue = 0;
	public ImageFiltersIntValueParam(int type, String[] params) {
		super(params);
		mType = type;

		// params[0] must exist and be numeric, or an exception is thrown. For example, type 5 with
		// -60 falls below -50 and is left uninitialized.
		mValue = Integer.parseInt(params[0]); // value
		// valid value range depends on the filter type
		switch (mType) {
		case 3:
			if (mValue > 150 || mValue < -150) {
				setInitialized(false);
				return;
			}
			break;
		case 4:
			if (mValue > 100 || mValue < -100) {
				setInitialized(false);
				return;
			}
			break;
		case 5:
			if (mValue > 150 || mValue < -50) {
				setInitialized(false);
				return;
			}
			break;
		case 6:
			if (mValue > 100 || mValue < -100) {
				setInitialized(false);
				return;
			}
			break;
		case 7:
			if (mValue > 180 || mValue < -180) {
				setInitialized(false);
				return;
			}
			break;
		default:
			setInitialized(false);
			return;
		}
		setInitialized(true);
	}

	public int getValue() {
		return mValue;
	}

}
