package app.editor;

/**
 * Face-aligned makeup step (types 30 to 51): the makeup image and an optional strength 0..255.
 */
public class AlignMakeupParam extends BaseParam {

    private String mImageFile;
    private int mAlpha = 255;

    public AlignMakeupParam(int type, String[] params) {
        super(params);
        if (params == null || params.length < 1) {
            setValid(false);
            return;
        }
        mImageFile = params[0];
        if (params.length == 2) {
            mAlpha = Integer.parseInt(params[1]);
        }
        setValid(mAlpha >= 0 && mAlpha <= 255);
    }

    public String getImageFile() {
        return mImageFile;
    }

    public int getAlpha() {
        return mAlpha;
    }
}
