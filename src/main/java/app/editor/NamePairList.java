/*
 * A filter group built from up to two GPUImageFilter instances, each made from a pair of shader
 * source strings; the constructor skips a pair with a null member, while setPairs replaces the
 * list with both.
 */
package app.editor;

import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class NamePairList extends FilterGroup2 {

    public NamePairList(String key1, String name1, String key2, String name2) {
        super(null);

        if (key1 != null && name1 != null) {
            addFilter(new GPUImageFilter(key1, name1));
        }

        if (key2 != null && name2 != null) {
            addFilter(new GPUImageFilter(key2, name2));
        }
    }

    public void setPairs(String key1, String name1, String key2, String name2) {
        setFilters(Arrays.asList(new GPUImageFilter(key1, name1), new GPUImageFilter(key2, name2)));
    }
}
