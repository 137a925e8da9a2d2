package cn.fenlavo.lib.filters.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import app.editor.ProductTypeRegistry;
import cn.fenlavo.motu.material.model.ImageFilters;
import cn.garrilix.lib.filters.OneKeyFilter;

/**
 * A downloaded filter pack of the makeup editor's filter menu. The pack's config is read into the
 * filter engine's pack description, and the engine's CustomOneKeyFilter runs its steps.
 */
public class CustomOneKeyFilter extends OneKeyFilter {
    private final cn.garrilix.lib.filters.onekey.CustomOneKeyFilter engine =
            new cn.garrilix.lib.filters.onekey.CustomOneKeyFilter();
    private ImageFilters mImageFilters;
    private boolean mPackRead;
    private boolean mPackLoaded;

    public void setImageFilters(ImageFilters imageFilters) {
        mImageFilters = imageFilters;
        mPackRead = false;
    }

    @Override
    public String getTag() {
        return mImageFilters == null ? "" : String.valueOf(mImageFilters.getProductId());
    }

    /**
     * A pack without a readable config leaves the photo as it is.
     */
    @Override
    public Bitmap apply(Context context, Bitmap srcBmp) {
        if (!mPackRead && mImageFilters != null) {
            mPackRead = true;
            String config = ProductTypeRegistry.readFileText(mImageFilters.getImageDirectory() + "config");
            mPackLoaded = config != null;
            if (config != null) {
                cn.garrilix.motu.material.model.ImageFilters pack =
                        new cn.garrilix.motu.material.model.ImageFilters(config, !mImageFilters.isAssetType(), context);
                pack.mProductId = mImageFilters.getProductId();
                engine.setmImageFilters(pack);
            }
        }
        if (mImageFilters != null && !mPackLoaded) {
            return srcBmp;
        }
        return engine.apply(context, srcBmp);
    }
}
