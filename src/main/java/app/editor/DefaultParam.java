package app.editor;

/**
 * Switch step (types 9 and 62), such as the built-in smoothing: it takes no values, so any params
 * are valid.
 */
public class DefaultParam extends BaseParam {

    public DefaultParam(String[] params) {
        super(params);
        setValid(true);
    }
}
