/*
 * Abstract filter base that stores a name and an enabled flag alongside the parameter holder built
 * from a BaseImageFiltersParam.
 */
package app.editor;

import cn.fenlavo.motu.effectlib.BaseImageFiltersParam;

public abstract class ImageFilterBase extends FilterParamHolder {
	public String filterName;
    public boolean enabled;

    public ImageFilterBase(final String filterName, final boolean enabled, final BaseImageFiltersParam filtersParam) {
        super(filtersParam);
        this.enabled = enabled;
        this.filterName = filterName;
    }
}
