/*
 * Shows a stretchable band of a bitmap, turns drag offsets into a new height for it, and produces
 * the final bitmap with that band scaled vertically. applyStretch fixes the band rows in
 * stretchRect and hands a copy to the PartialStretchableView. setHeightRange turns the allowed
 * heights into pixels per offset unit, and adjustHeight resizes the view and records the change in
 * offsetY. stretchBitmap stitches the result. The view starts hidden.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.fenlavo.lib.view.PartialStretchableView;

/**
 * 拉长/缩短腿部操作的视图。
 */

public class LongLegView extends LinearLayout {

    /**
     * Largest offset magnitude adjustHeight uses when stretching; maxShrink is the same cap when
     * shrinking.
     */
    public int maxStretch = 100;
    public int maxShrink = 100;

    public PartialStretchableView stretchView;

    public int maxHeight;
    public int minHeight;
    public int baseHeight;

    /**
     * Pixels of view height per offset unit, set by setHeightRange.
     */
    public float expandRatio;
    public float shrinkRatio;

    public int offsetY;

    public Rect stretchRect = new Rect();

    public int mode;

    public LongLegView(Context context, int maxStretch, int maxShrink, int mode, ImageEditor host) {
        super(context);
        setVisibility(GONE);
        LayoutInflater.from(context).inflate(R.layout.long_leg_view, this,
                true);
        stretchView = (PartialStretchableView) findViewById(R.id.partial_stretchable_view);
        // Checked after inflation. setHeightRange divides by maxStretch and maxShrink, so zero
        // would turn the ratios into Infinity or NaN rather than throw.
        if (maxStretch <= 0 || maxShrink <= 0) {
            throw new IllegalArgumentException("The maxStretch and maxShrink must be positive integer.");
        }
        this.maxStretch = maxStretch;
        this.maxShrink = maxShrink;
        this.mode = mode;
    }

    public void reset() {
        stretchView.getLayoutParams().height = baseHeight;
        stretchView.setStretch(false, 0f);
    }

    /**
     * 拉伸位图
     *
     * @param input 要拉伸的位图
     * @return 拉伸位图，当返回null时表示拉伸操作失败
     */
    public Bitmap stretchBitmap(Bitmap input) {
        Bitmap src = null;
        Bitmap result = null;
        try {
            src = copyBitmap(input);
            if (src == null) {
                return null;
            }
            // With no band there is nothing to scale, so the unchanged copy is returned to the
            // caller.
            if (stretchRect.height() == 0) {
                return src;
            }
            float targetScale = stretchView.getStretchScaleOnBitmap();
            int height = src.getHeight();
            // Three strips lie above, inside and below the band. Height 1000 with a band from 300
            // to 600 gives 300, 300 and 400, and only the middle strip takes the view's scale.
            int[] heights = new int[]{stretchRect.top,
                    Math.max(0, stretchRect.height()),
                    Math.max(0, height - stretchRect.bottom)};
            float[] srcScales = new float[]{1f, 1f, 1f};
            float[] targetScales = new float[]{1f, targetScale, 1f};
            result = BitmapUtils2.stitchStrips(src, heights,
                    srcScales, targetScales);

            recycleBitmap(src);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return result;
    }

    public final void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public final Bitmap copyBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        if (bitmap.getWidth() * bitmap.getHeight() == 0) {
            return null;
        }
        return BitmapUtils2.copyBitmap(bitmap, false);
    }

    /**
     * 更新真实拉伸区域。
     * <p>
     * 区域的底部不能超过位图本身的高度；top和bottom的先后不定，所以要取<code>max</code>和<code>min</code>。
     *
     * @param width       位图宽度
     * @param totalHeight 位图高度
     */
    public final void updateRect(int width, int totalHeight, int top, int bottom) {
        // Negative edges clamp to 0, the lower edge is capped at totalHeight, and the two are
        // ordered: top 700 and bottom -20 give rows 0 to 700.
        top = Math.max(0, top);
        bottom = Math.max(0, bottom);
        int min = Math.min(top, bottom);
        int max = Math.min(Math.max(top, bottom), totalHeight);

        stretchRect.set(0, min, width, max);
    }

    /**
     * 应用拉伸.
     * <p>
     * 设置被拉伸的区域和拉伸缩放【比例】.</p>
     *
     * @param input 位图
     */
    public void applyStretch(Bitmap input, int top, int bottom, float stretchScale) {
        try {

            Bitmap src = copyBitmap(input);
            if (src == null) {
                Logger.debug("LongLegView", "The bitmap is null or has been recycled.");
                return;
            }

            updateRect(src.getWidth(), src.getHeight(),
                    top, bottom);
            stretchView.setBitmapData(src,
                    stretchRect.top,
                    stretchRect.bottom,
                    stretchScale,
                    mode);

            // The copy is recycled once handed to the view, and the view height returns to
            // baseHeight.
            recycleBitmap(src);
            stretchView.getLayoutParams().height = baseHeight;

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }


    public void setHeightRange(int maxHeight, int minHeight, int baseHeight) {
        // With no room to grow, both ratios are zero, so adjustHeight then always aims for
        // baseHeight. Otherwise max 1200, min 600, base 800 and both limits 100 give expand 4 and
        // shrink 2 pixels per unit.
        if (baseHeight >= maxHeight) {
            expandRatio = 0;
            shrinkRatio = 0;
        } else {
            expandRatio = 1f * (maxHeight - baseHeight) / maxStretch;
            shrinkRatio = 1f * (baseHeight - minHeight) / maxShrink;
        }
        this.maxHeight = maxHeight;
        this.minHeight = minHeight;
        this.baseHeight = baseHeight;
    }


    /**
     * 得到纵向偏移值，并置零。
     */
    public int getOffsetY() {
        int result = offsetY;
        offsetY = 0;
        return result;
    }

    /**
     * 调整LongLegView的高度
     *
     * @param offset 调整的值
     * @param up     true 表示拉伸，false表示缩短
     */
    public void adjustHeight(int offset, boolean up) {
        if (stretchRect.height() == 0) {
            return;
        }
        int max = up ? maxStretch : maxShrink;
        // Only the magnitude counts, capped at the limit for the direction. With the ratios above,
        // 30 up gives 800 + 120 = 920, and 150 down caps to 100, giving 800 - 200 = 600. The
        // target is then clamped to minHeight..maxHeight.
        offset = Math.min(Math.abs(offset), max);

        float ratio = up ? expandRatio : shrinkRatio;
        int sign = up ? 1 : -1;

        int targetHeight = (int) (baseHeight + offset * ratio * sign);

        targetHeight = Math.min(targetHeight, maxHeight);
        targetHeight = Math.max(targetHeight, minHeight);

        int origHeight = stretchView.getLayoutParams().height;
        // Layout changes only when the height actually moves. offsetY collects the difference for
        // getOffsetY, and the view is told the stretch in pixels.
        if (origHeight != targetHeight) {
            offsetY += (targetHeight - origHeight);
            LayoutParams params = (LayoutParams) stretchView.getLayoutParams();
            params.height = targetHeight;
            stretchView.setLayoutParams(params);
            stretchView.setStretch(up, Math.abs(offset * ratio));
            forceLayout();
        }

    }
}
