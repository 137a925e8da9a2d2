/*
 * Caches the label and icon views of one list item layout and sets text, color and image on them.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ItemViewHolder2 {

    //region Constructor
    public ItemViewHolder2(Context mContext, LinearLayout itemLayout) {
        // resetLabelColor reads resources through this context.
        this.context = mContext;

        // Views are looked up once here, and every other method relies on this call having found
        // both ids.
        bindViews(itemLayout);
    }
    //endregion

    //region Getters
    public ImageView getIcon() {
        return iconView;
    }

    public String getLabel() {
        return label.getText().toString();
    }
    //endregion

    //region Public Methods
    public void bindViews(LinearLayout itemLayout) {
        // Bind Resources to Fonts
        label = (TextView) itemLayout.findViewById(R.id.itemLabel);
        label.setTypeface(FontCache.getFont(4));

        // Bind Resources to ImageView
        iconView = (ImageView) itemLayout.findViewById(R.id.itemIcon);
    }

    public void clearIcon() {
        // Passing null removes the icon's current image.
        iconView.setImageBitmap(null);
    }

    public void resetLabelColor() {
        // Resolves the white color resource through the stored context.
        label.setTextColor(context.getResources().getColor(R.color.white));
    }

    public void setIconResource(int resId) {
        iconView.setImageResource(resId);
    }

    public void setLabel(String label) {
        this.label.setText(label);
    }

    public void setLabelColor(int colorId) {
        // The argument goes straight to setTextColor, so it must be a color value, not a resource
        // id as in resetLabelColor.
        this.label.setTextColor(colorId);
    }
    //endregion

    //region Members
    public TextView label;
    public ImageView iconView;
    public Context context;
    //endregion
}
