package cn.fenlavo.motu.effectlib;

/**
 * Face-aligned makeup step (types 30 to 51): the makeup image file; the step type is the face
 * position the makeup is aligned to.
 */
public class ImageFiltersAlignParam extends BaseImageFiltersParam {

    private String mFilePath;
    private int mPosition;

    public ImageFiltersAlignParam(int type, String[] params) {
        super(params);
        mPosition = type;
        if (params == null || params.length < 1) {
            setInitialized(false);
            return;
        }
        mFilePath = params[0];
        setInitialized(true);
    }

    public String getFilePath() {
        return mFilePath;
    }

    public int getPosition() {
        return mPosition;
    }
}
