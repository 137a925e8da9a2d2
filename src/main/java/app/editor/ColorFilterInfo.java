package app.editor;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * One entry of the filter camera's filter list: its key (which filter FilterManager.createFilter
 * builds), the name shown, its icon and, once selected, the built filter.
 */
public class ColorFilterInfo {
    public String key;
    public String name;
    public int iconResId;
    public GPUImageFilter filter;

    public ColorFilterInfo(String key, String name, int iconResId, GPUImageFilter filter) {
        this.key = key;
        this.name = name;
        this.iconResId = iconResId;
        this.filter = filter;
    }
}
