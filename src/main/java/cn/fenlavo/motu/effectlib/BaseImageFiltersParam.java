/*
 * Abstract base for filter parameter sets that stores only an initialized flag; the constructor
 * keeps nothing from its array.
 */
package cn.fenlavo.motu.effectlib;

public abstract class BaseImageFiltersParam {

    private boolean mInitialized;

    public boolean isInitialized() {
        return mInitialized;
    }

    public void setInitialized(boolean initialized) {
        mInitialized = initialized;
    }

    public BaseImageFiltersParam(String[] mActionTypeStringList) {
    }

}
