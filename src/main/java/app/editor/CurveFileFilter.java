/*
 * Runs a tone curve from a curve file over an int pixel array through CMTProcessor, weighted by
 * the parameter's alpha. The constructor keeps the parameter only when it is an
 * ImageFiltersFileValueParam; without one, applyCurveEffect returns and leaves the pixels alone.
 */
package app.editor;

import android.content.Context;

import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.filters.Curve;
import cn.fenlavo.motu.effectlib.BaseImageFiltersParam;
import cn.fenlavo.motu.effectlib.ImageFiltersFileValueParam;

import java.io.File;

public class CurveFileFilter extends ImageFilterBase
{

    public ImageFiltersFileValueParam fileParam = null;

    public CurveFileFilter(String name, boolean isADOBE, BaseImageFiltersParam param)
    {
        super(name, isADOBE, param);

        if (this.params instanceof ImageFiltersFileValueParam)
        {
            this.fileParam = (ImageFiltersFileValueParam) this.params;
        }
    }

    public void applyCurveEffect(int[] pixelInts, int width, int height, Context context)
    {
        if (this.fileParam == null)
        {
            return;
        }
        
        String acvFilePath = this.fileParam.getFilePath();
        // The path is the filter name and the parameter's file path joined with no separator in
        // between. When that path is missing or is not a regular file, nothing is drawn.
        String filePath = filterName + acvFilePath;

        File file = new File(filePath);
        if (!file.exists() || !file.isFile())
        {
            return;
        }
        Curve curveData = new Curve(context, !enabled, filePath);

        // Maps the 0..255 parameter alpha to 0..1, so 128 gives about 0.502.
        float alpha = this.fileParam.getAlpha() / 255.0F;

        CMTProcessor.curveAlphaEffect(pixelInts, curveData.getCurveRed(), curveData.getCurveGreen(),
                curveData.getCurveBlue(), width, height, alpha);
    }

}
