package cn.garrilix.lib.filters.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

import app.editor.BaseParam;
import app.editor.MakeupHandlerFactory;
import cn.garrilix.lib.filters.OneKeyFilter;
import cn.garrilix.lib.filters.SingleFilter;
import cn.garrilix.lib.filters.singlefilter.AlignMakeupSingleFilter;
import cn.garrilix.lib.filters.singlefilter.BlushSingleFilter;
import cn.garrilix.lib.filters.singlefilter.BrightSingleFilter;
import cn.garrilix.lib.filters.singlefilter.ChangeBackgroundSingleFilter;
import cn.garrilix.lib.filters.singlefilter.ContrastSingleFilter;
import cn.garrilix.lib.filters.singlefilter.CooleyeSingleFilter;
import cn.garrilix.lib.filters.singlefilter.CurveSingleFilter;
import cn.garrilix.lib.filters.singlefilter.EyelineEyelashSingleFilter;
import cn.garrilix.lib.filters.singlefilter.EyeshadowSingleFilter;
import cn.garrilix.lib.filters.singlefilter.FoundationSingleFilter;
import cn.garrilix.lib.filters.singlefilter.HUESingleFilter;
import cn.garrilix.lib.filters.singlefilter.HairSingleFilter;
import cn.garrilix.lib.filters.singlefilter.HairToFaceColorSingleFilter;
import cn.garrilix.lib.filters.singlefilter.LayerSingleFilter;
import cn.garrilix.lib.filters.singlefilter.LightenSingleFilter;
import cn.garrilix.lib.filters.singlefilter.LipstickSingleFilter;
import cn.garrilix.lib.filters.singlefilter.SaturationSingleFilter;
import cn.garrilix.lib.filters.singlefilter.SmoothSingleFilter;
import cn.garrilix.lib.filters.singlefilter.ThreeDlutSingleFilter;
import cn.garrilix.motu.material.model.ImageFilters;

/**
 * A filter described by a filter pack (ImageFilters): its steps run in order on the photo's
 * pixels, each through the single filter of its operation type, reading files from the pack.
 */
public class CustomOneKeyFilter extends OneKeyFilter {

    private ImageFilters mImageFilters;

    public void setmImageFilters(ImageFilters imageFilters) {
        mImageFilters = imageFilters;
    }

    /**
     * The pack's product id tells the packs apart.
     */
    @Override
    public String getTag() {
        return mImageFilters == null ? "" : String.valueOf(mImageFilters.getProductId());
    }

    @Override
    public Bitmap apply(Context context, Bitmap srcBmp) {
        if (mImageFilters == null || mImageFilters.getStepList() == null) {
            return srcBmp;
        }
        int width = srcBmp.getWidth();
        int height = srcBmp.getHeight();
        int[] pixels = new int[width * height];
        srcBmp.getPixels(pixels, 0, width, 0, 0, width, height);
        String path = mImageFilters.getResourceDir();
        boolean isAssets = mImageFilters.isAssetType();
        List<MakeupHandlerFactory> steps = mImageFilters.getStepList();
        for (MakeupHandlerFactory step : steps) {
            SingleFilter filter = createFilter(step.getType(), path, isAssets, step.getHandler());
            if (filter != null) {
                filter.perform(pixels, width, height, context);
            }
        }
        srcBmp.setPixels(pixels, 0, width, 0, 0, width, height);
        return srcBmp;
    }

    /**
     * The single filter of an operation type, or null for a type without one.
     */
    private static SingleFilter createFilter(int type, String path, boolean isAssets, BaseParam param) {
        switch (type) {
            case 1:
                return new CurveSingleFilter(path, isAssets, param);
            case 2:
                return new LayerSingleFilter(path, isAssets, param);
            case 3:
                return new BrightSingleFilter(param);
            case 4:
                return new SaturationSingleFilter(param);
            case 5:
                return new ContrastSingleFilter(param);
            case 6:
                return new LightenSingleFilter(param);
            case 7:
                return new HUESingleFilter(param);
            case 8:
                return new ThreeDlutSingleFilter(path, isAssets, param);
            case 9:
                return new SmoothSingleFilter(param);
            case 10:
                return new LipstickSingleFilter(path, isAssets, param);
            case 11:
                return new BlushSingleFilter(path, isAssets, param);
            case 12:
                return new CooleyeSingleFilter(path, isAssets, param);
            case 13:
                return new EyeshadowSingleFilter(path, isAssets, param);
            case 14:
                return new HairSingleFilter(param);
            case 15:
            case 16:
                return new EyelineEyelashSingleFilter(path, isAssets, param);
            case 17:
                return new FoundationSingleFilter(param);
            case 61:
                return new ChangeBackgroundSingleFilter(path, isAssets, param);
            case 62:
                return new HairToFaceColorSingleFilter(param);
            default:
                return type >= 30 && type <= 51 ? new AlignMakeupSingleFilter(path, isAssets, param) : null;
        }
    }
}
