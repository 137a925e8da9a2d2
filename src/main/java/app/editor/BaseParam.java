package app.editor;

/**
 * Parameters of one step of a garrilix filter, parsed from the step's string params. Subclasses
 * parse in their constructor and mark the result with setValid; parse() reports it.
 */
public abstract class BaseParam {

    private boolean mValid;

    public BaseParam(String[] params) {
    }

    public void setValid(boolean valid) {
        mValid = valid;
    }

    /**
     * Returns whether the params given to the constructor were valid.
     */
    public boolean parse() {
        return mValid;
    }
}
