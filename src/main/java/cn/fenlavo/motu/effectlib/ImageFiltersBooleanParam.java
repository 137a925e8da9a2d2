package cn.fenlavo.motu.effectlib;

/**
 * Switch step (types 9 and 62), such as the built-in smoothing; it takes no values.
 */
public class ImageFiltersBooleanParam extends BaseImageFiltersParam {

    public ImageFiltersBooleanParam(String[] params) {
        super(params);
        setInitialized(true);
    }
}
