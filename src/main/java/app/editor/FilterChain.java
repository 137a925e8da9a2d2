/*
 * Holds one filter for each entry of LAYER_IDS, created by EffectFactory3 in initFilters. It
 * passes size, resource, draw and release calls to them in array order. A filter draws only when
 * the current MsResourcesInfo has a sub-resource under its getResourceKey, so the resource set
 * decides which layers appear. Until initFilters runs, every slot is null and every call skips
 * them.
 */
package app.editor;

import com.baidu.idl.facesdk.FaceInfo;
import com.zalratec.motionstickerlib.display.MsResourcesInfo;

public class FilterChain {

    // filter types passed to EffectFactory3.create, in drawing order
    public static final int[] LAYER_IDS = new int[] {
            3,
            4,
            5,
            6,
            7
    };

    public MsResourcesInfo resources;
    /**
     * Slot i holds the filter for LAYER_IDS[i]; a null slot is skipped everywhere.
     */
    public BaseFaceFilter[] filters = new BaseFaceFilter[LAYER_IDS.length];

    public void updateFrameSize(int w, int h, EditSettings editSettings) {
        for (BaseFaceFilter filter : filters) {
            if (filter != null) {
                filter.setFrameSize(w, h, editSettings);
            }
        }
    }

    public void setResources(final MsResourcesInfo res) {
        resources = res;
        for (BaseFaceFilter filter : filters) {
            if (filter != null) {
                // res must be non-null. A filter whose key is absent keeps whatever resources it
                // had before.
                if (resources.getSubResources().containsKey(filter.getResourceKey())) {
                    filter.setResources(resources.getSubResources().get(filter.getResourceKey()));
                }
            }
        }
    }

    public void drawAll(int index, float[] faceCoords, float[] modelCoords, FaceInfo mFaceInfo) {
        // Nothing is drawn until setResources has supplied a set that has sub-resources.
        if (resources == null || resources.getSubResources() == null) {
            return;
        }

        for (BaseFaceFilter filter : filters) {
            if (filter != null && resources.getSubResources().containsKey(filter.getResourceKey())) {
                filter.draw(index, faceCoords, modelCoords, mFaceInfo);
            }
        }
    }

    public void releaseAll() {
        for (BaseFaceFilter filter : filters) {
            if (filter != null) {
                filter.release();
            }
        }
    }

    public void setViewSize(int w, int h) {
        for (BaseFaceFilter filter : filters) {
            if (filter != null) {
                filter.setViewSize(w, h);
            }
        }
    }

    public void initFilters() {
        for (int i = 0; i < LAYER_IDS.length; i++) {
            filters[i] = EffectFactory3.create(LAYER_IDS[i]);
        }
    }

}
