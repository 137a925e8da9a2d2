package cn.garrilix.lib.filters.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.OneKeyFilter;

/**
 * The "original" entry of the filter menu: hands the bitmap back unchanged.
 */
public class Original extends OneKeyFilter {

    @Override
    public Bitmap apply(Context context, Bitmap srcBmp) {
        return srcBmp;
    }
}
