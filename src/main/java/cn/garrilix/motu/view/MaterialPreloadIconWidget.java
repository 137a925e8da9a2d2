/*
 * A material item that shows an icon already at hand. Setting its bitmap hides the download
 * indicator, and any download-finish listener it is given is ignored.
 */
package cn.garrilix.motu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import cn.garrilix.motu.template.MaterialItemWidget;

public class MaterialPreloadIconWidget extends MaterialItemWidget {
    public MaterialPreloadIconWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialPreloadIconWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Empty on purpose, so no listener is stored or called.
     */
    public void setDownloadFinishListener(MaterialItemWidget.ItemStateListener listener) {
    }

    public void setIconBitmap(Bitmap bm) {
        this.iconImage.setImageBitmap(bm);
        // The indicator comes from the parent widget and may be absent, so it is hidden only when
        // present.
        if (this.downloadIdentifier != null) {
            this.downloadIdentifier.setVisibility(View.INVISIBLE);
        }
    }

    public void setImageResource(int resId) {
        this.iconImage.setImageResource(resId);
    }
}
