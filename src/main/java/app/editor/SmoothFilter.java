package app.editor;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBilateralBlurFilter;

/**
 * Skin smoothing for GPUImage: an edge-preserving (bilateral) blur, so skin is smoothed while the
 * outlines of eyes, mouth and hair stay sharp.
 */
public class SmoothFilter extends GPUImageBilateralBlurFilter {

    public SmoothFilter(Context context) {
        super();
    }
}
