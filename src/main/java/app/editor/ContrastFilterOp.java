/*
 * Adjusts the contrast of a pixel array in place, using the integer value from the filter
 * parameter when that parameter holds one.
 */
package app.editor;

import android.content.Context;

import cn.garrilix.lib.makeup;
import cn.fenlavo.motu.effectlib.BaseImageFiltersParam;
import cn.fenlavo.motu.effectlib.ImageFiltersIntValueParam;

public class ContrastFilterOp extends FilterParamHolder {
   public ImageFiltersIntValueParam intParam = null;

   public ContrastFilterOp(BaseImageFiltersParam param) {
      super(param);
      if (this.params instanceof ImageFiltersIntValueParam) {
         this.intParam = (ImageFiltersIntValueParam)this.params;
      }

   }

   public void applyContrast(int[] pixels, int width, int height, Context context) {
      // Without an integer parameter the pixels are left untouched; otherwise the same array is
      // passed as both source and destination.
      if (this.intParam == null) {
         ;
      } else {
         makeup.adjustContrast(pixels, pixels, width, height, this.intParam.getValue());
      }
   }
}
