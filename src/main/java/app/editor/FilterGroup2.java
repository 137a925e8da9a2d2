package app.editor;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * A GPUImage filter group whose filters can be replaced as a whole.
 */
public class FilterGroup2 extends GPUImageFilterGroup {

    public FilterGroup2(List<GPUImageFilter> filters) {
        super(filters);
    }

    /**
     * Replaces the group's filters by the given ones, in their order.
     */
    public void setFilters(List<GPUImageFilter> filters) {
        getFilters().clear();
        getFilters().addAll(filters);
        updateMergedFilters();
    }
}
