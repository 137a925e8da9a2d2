/*
 * A crop toolbar with three controls: a crop toggle that alternates between applying and
 * cancelling a crop on the ImageEditor, a button that opens and closes a row of scale options, and
 * an original button. setCropMode enables or disables the controls as a group.
 * setCropScaleChangedListener wires the original button and each scale view to a ScaleListener.
 * Each click handler drops the click when ClickThrottle.tryAcquire() returns true. isPreview
 * records whether a crop is currently applied and decides which editor call the next toggle makes;
 * setIsPreview lets the owner set it.
 */
package cn.fenlavo.motu.layout;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import app.editor.ClickThrottle;
import app.editor.ImageEditor;

public class CropBarLayout extends RelativeLayout implements View.OnClickListener {

    public View rootView;
    public boolean isPreview = false;
    public View toolBar;
    public TextView originalButton;
    public TextView toolbarToggle;
    public TextView cropToggle;


    /**
     * Must be set with setScreenControl before the crop toggle is clicked, because onClick calls
     * it without a null check.
     */
    public ImageEditor screenControl;

    public List<TextView> scaleViews;

    public CropBarLayout(Context context, AttributeSet attr) {
        super(context, attr);
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.crop_bar_layout, this);
        cropToggle = (TextView) rootView.findViewById(R.id.crop_toggle);
        toolbarToggle = (TextView) rootView.findViewById(R.id.crop_toolbar_toggle);
        originalButton = (TextView) rootView.findViewById(R.id.crop_original);
        toolBar = rootView.findViewById(R.id.crop_toolbar);

    }

    public void updateButton(int viewId, boolean enable) {
        if (viewId == R.id.crop_original) {
            originalButton.setEnabled(enable);
        } else if (viewId == R.id.crop_toolbar_toggle) {
            toolbarToggle.setEnabled(enable);
        } else if (viewId == R.id.crop_toggle) {
            if (enable) {
                cropToggle.setText(R.string.crop_toggle_enabled_text);
                Drawable drawable = getResources().getDrawable(R.drawable.crop_toggle_enabled);
                // setCompoundDrawables draws with the drawable's bounds as given, so they are set
                // to its intrinsic size first; otherwise the default empty bounds would give the
                // icon no size.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                cropToggle.setCompoundDrawables(null, drawable, null, null);
            } else {
                cropToggle.setText(R.string.crop_toggle_disabled_text);
                Drawable drawable = getResources().getDrawable(R.drawable.crop_toggle_disabled);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                cropToggle.setCompoundDrawables(null, drawable, null, null);
            }
        }
    }

    public void setCropMode(boolean isCutMode) {
        // Cut mode disables the original button and the toolbar toggle and shows the crop toggle's
        // enabled text and icon; leaving cut mode reverses all three.
        if (isCutMode) {
            updateButton(R.id.crop_original, false);
            updateButton(R.id.crop_toggle, true);
            updateButton(R.id.crop_toolbar_toggle, false);
        } else {
            updateButton(R.id.crop_original, true);
            updateButton(R.id.crop_toggle, false);
            updateButton(R.id.crop_toolbar_toggle, true);
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickThrottle.tryAcquire())
            return;
        if (v.getId() == R.id.crop_toggle) {
            // 切图
            if (isPreview) {
                screenControl.cancelCrop(this);
                isPreview = false;
            } else {
                // The scale row is closed before the crop is applied.
                if (toolBar.getVisibility() != View.GONE) toolBar.setVisibility(View.GONE);
                screenControl.applyCrop(this);
                isPreview = true;
            }
        } else if (v.getId() == R.id.crop_toolbar_toggle) {
            // Any state other than VISIBLE, INVISIBLE included, opens the row; VISIBLE closes it.
            if (toolBar.getVisibility() != View.VISIBLE) {
                toolBar.setVisibility(View.VISIBLE);
            } else {
                toolBar.setVisibility(View.GONE);
            }
        }

    }

    public void setCropScaleChangedListener(final ScaleListener listener) {

        // Indexed by scale view position: the first view reports 1f and the second 0.5f. With more
        // than nine views, clicking the tenth would index past the end of this array.
        final float[] scales = {1f, 0.5f, 2f, 0.6666667f, 1.5f, 0.75f, 1.3333334f, 1.7777778f, 0f};

        originalButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.tryAcquire()) return;
                // The original button reports scale 0 with apply true; scale views always pass
                // false.
                listener.onScaleSelected(0, true);
            }
        });
        // scaleViews must be assigned before this call, because the loop reads its size.
        for (int i = 0; i < scaleViews.size(); i++) {
            // The loop index is copied into a final local so each anonymous listener captures its
            // own position.
            final int position = i;
            scaleViews.get(i).setClickable(true);
            scaleViews.get(i).setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickThrottle.tryAcquire()) return;
                    toolBar.setVisibility(View.GONE);
                    listener.onScaleSelected(scales[position], false);
                }
            });
        }
    }

    public void setScreenControl(ImageEditor screenControl) {
        this.screenControl = screenControl;
    }

    public void setIsPreview(boolean isPreview) {
        this.isPreview = isPreview;
    }

    public interface ScaleListener {

        /**
         * Receives the chosen scale value, plus a flag that is true only for the original button.
         */
        void onScaleSelected(float scale, boolean apply);
    }

}
