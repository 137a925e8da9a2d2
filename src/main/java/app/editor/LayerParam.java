package app.editor;

/**
 * Layer step (type 2): layer file, layer type 1..3, blend effect 1..11 and alpha -1..255 (-1 means
 * 255). Exactly four entries are required.
 */
public class LayerParam extends BaseParam {

    private String mName;
    private int mType;
    private int mEffect;
    private int mAlpha = 255;

    public LayerParam(String[] params) {
        super(params);
        if (params == null || params.length != 4) {
            setValid(false);
            return;
        }
        mName = params[0];
        mType = Integer.parseInt(params[1]);
        mEffect = Integer.parseInt(params[2]);
        mAlpha = Integer.parseInt(params[3]);
        boolean valid = mType >= 1 && mType <= 3 && mEffect >= 1 && mEffect <= 11 && mAlpha >= -1 && mAlpha <= 255;
        if (mAlpha == -1) {
            mAlpha = 255;
        }
        setValid(valid);
    }

    public String getName() {
        return mName;
    }

    public int getType() {
        return mType;
    }

    public int getEffect() {
        return mEffect;
    }

    public int getAlpha() {
        return mAlpha;
    }
}
