package app.editor;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;

/**
 * Softens a mask with GPUImage's two-pass Gaussian blur; the softness is the blur size.
 */
public class GpuFilterSoftness extends GPUImageGaussianBlurFilter {

    public GpuFilterSoftness(float softness) {
        super(softness);
    }
}
