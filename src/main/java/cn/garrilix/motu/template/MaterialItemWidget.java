/*
 * Builds a material tile in which the layout resource must be resolved from the XML attributes
 * before initViews inflates it. Of the views looked up there, only the icon and the download
 * indicator are kept in fields, and getIconImage returns the icon.
 */
package cn.garrilix.motu.template;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldato.resstore.ui.details.DownloadProgressButton;
import com.selfie.beautycam.camera.makeup.R;

import app.editor.StyleableIds;

/**
 * Material tile that inflates layoutRes into itself. The layout can be replaced through the first
 * attribute of StyleableIds.materialItemWidget.
 */
public class MaterialItemWidget extends FrameLayout{

    /**
     * Used whenever the attribute is absent.
     */
    public int layoutRes = R.layout.material_item_layout;
    public ImageView iconImage;
    public View downloadIdentifier;

    public MaterialItemWidget(Context context, AttributeSet attrs) {
        // Passes defStyle 0, so inflation from XML goes through the same three-argument path.
        this(context, attrs, 0);
    }

    public final void initViews() {
        // attachToRoot true adds the layout's root as a child of this FrameLayout.
        LayoutInflater.from(getContext()).inflate(layoutRes, this, true);

        // These fields are null if a replacement layout does not contain the expected ids.
        iconImage = (ImageView) findViewById(R.id.image_material_icon);
        ImageView usedIdentifier = (ImageView) findViewById(R.id.image_used_identifier);
        downloadIdentifier = findViewById(R.id.image_download_identifier);
        ImageView deletedIdentifier = (ImageView) findViewById(R.id.image_deleted_identifier);
        ImageView newIdentifier = (ImageView) findViewById(R.id.image_new_identifier);
        ImageView priceIdentifier = (ImageView) findViewById(R.id.image_price_identifier);
        TextView price = (TextView) findViewById(R.id
                .text_price_identifier);
        DownloadProgressButton progressButton = (DownloadProgressButton) findViewById(R.id.btn_download);
    }

    public ImageView getIconImage() {
        return iconImage;
    }

    public MaterialItemWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.materialItemWidget);
        // Index 0 is the first attribute of StyleableIds.materialItemWidget; the current layoutRes
        // is the fallback.
        layoutRes = ta.getResourceId(0, layoutRes);
        // The TypedArray is recycled before initViews, and it must not be used after this call.
        ta.recycle();
        // Must come after layoutRes is resolved, since initViews inflates whatever layoutRes holds
        // at that moment.
        initViews();
    }

    public interface ItemStateListener{
    }
}
