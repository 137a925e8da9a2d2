package app.editor;

/**
 * Integer adjustment step (types 3 to 7: brightness, saturation, contrast, lightness, hue).
 * params[0] is the value; each type has its allowed range.
 */
public class AdjustParam extends BaseParam {

    private int mValue;

    public AdjustParam(int type, String[] params) {
        super(params);
        mValue = Integer.parseInt(params[0]);
        int min, max;
        switch (type) {
            case 3:
                min = -150;
                max = 150;
                break;
            case 4:
            case 6:
                min = -100;
                max = 100;
                break;
            case 5:
                min = -50;
                max = 150;
                break;
            case 7:
                min = -180;
                max = 180;
                break;
            default:
                setValid(false);
                return;
        }
        setValid(mValue >= min && mValue <= max);
    }

    public int getValue() {
        return mValue;
    }

    /**
     * The same value as getValue, under the name the saturation, lightness and hue steps use.
     */
    public int getAlpha() {
        return mValue;
    }
}
