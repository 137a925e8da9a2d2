/*
 * Abstract base that keeps the filter parameters passed to its constructor in a public,
 * replaceable field.
 */
package app.editor;

import cn.fenlavo.motu.effectlib.BaseImageFiltersParam;

public abstract class FilterParamHolder {
    public BaseImageFiltersParam params;

    public FilterParamHolder(BaseImageFiltersParam param) {
        this.params = param;
    }
}
