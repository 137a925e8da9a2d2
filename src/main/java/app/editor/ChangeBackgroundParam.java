package app.editor;

/**
 * Background change step (type 61): face image, foreground image and an optional background
 * image; the matrix data file name is fixed.
 */
public class ChangeBackgroundParam extends BaseParam {

    private String mFaceFile;
    private String mForegroundFile;
    private String mBackgroundFile;
    private String mMatrixFile = "mvc.data";

    public ChangeBackgroundParam(String[] params) {
        super(params);
        if (params == null || (params.length != 2 && params.length != 3)) {
            setValid(false);
            return;
        }
        mFaceFile = params[0];
        mForegroundFile = params[1];
        if (params.length == 3) {
            mBackgroundFile = params[2];
        }
        setValid(true);
    }

    public String getFaceFile() {
        return mFaceFile;
    }

    public String getForegroundFile() {
        return mForegroundFile;
    }

    public String getBackgroundFile() {
        return mBackgroundFile;
    }

    public String getMatrixFile() {
        return mMatrixFile;
    }
}
