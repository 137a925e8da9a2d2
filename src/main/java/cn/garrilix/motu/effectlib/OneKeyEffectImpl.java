/*
 * Applies a OneKeyFilter as a one-key effect and shows the result in a preview image, with an
 * alpha bar that sets how strongly it shows. perform prepares the preview and the bar, then queues
 * the processing. onResult stores the filtered copy in the preview, and onProcessFinished restores
 * the saved or default level. onOk writes the preview into the ground image, either fully or
 * blended.
 */
package cn.garrilix.motu.effectlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import cn.garrilix.lib.filters.ImageProcessUtils;
import cn.garrilix.lib.filters.OneKeyFilter;
import cn.garrilix.lib.filters.onekey.Original;
import cn.garrilix.motu.layout.EffectMenuLayout;
import cn.garrilix.motu.layout.VerticalDegreeBarLayout;

import app.editor.FaceFrame;

import app.editor.ErrorHandler;
import app.editor.LayoutController;
import app.editor.SeekBarBinder;

public class OneKeyEffectImpl extends OneKeyEffect implements SeekBarBinder.ProgressListener {

    public FaceFrame previewImage;
    /**
     * Selects view alpha on Honeycomb and later, and drawable alpha before that.
     */
    public final boolean alphaSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    public OneKeyFilter filter;
    public VerticalDegreeBarLayout degreeBar;
    public EffectMenuLayout menuLayout;

    public OneKeyEffectImpl(LayoutController layoutController) {
        super(layoutController);
    }

    public OneKeyEffectImpl(LayoutController layoutController, OneKeyFilter filter) {
        super(layoutController);
        setType(10);
        this.filter = filter;
    }

    @Override
    public boolean applyEffect(Context context, Bitmap src) {
        if (filter.isCache()) {
            // Cached filters first mark this effect's key through clearCache. The filter then
            // changes src in place, and success is always reported.
            clearCache();
        }
        filter.apply(context, src);
        return true;
    }

    @Override
    public String getEffectName() {
        String className = filter.toString();
        // Appending the filter tag gives each filter and tag its own name, so cache keys and saved
        // levels don't collide.
        return className.substring(className.lastIndexOf('.') + 1, className.lastIndexOf('@')) + filter.getTag();
    }

    @Override
    public void onProcessFinished() {
        super.onProcessFinished();
        // The saved level for this name, or else the filter's default alpha, sets both the bar
        // (max 100) and the preview opacity: level 80 gives alpha 0.8.
        int level = menuLayout.getFilterLevel(getEffectName(), filter.getDefaultAlpha());
        menuLayout.setAlphaText(level);
        new SeekBarBinder(degreeBar, this, level, 100, false);
        setPreviewAlpha(previewImage.getImageView(), level * 1.0f / 100f);
    }

    @Override
    public boolean onCancel() {
        return super.onCancel();
    }

    @Override
    public boolean onOk() {
        if (degreeBar == null || degreeBar.getSeekBar() == null) {
            return super.onOk();
        }
        // At 100 the preview bitmap replaces the ground bitmap. Below that, the two are merged
        // with 1 − progress as the weight, so progress 60 passes 0.4.
        if (degreeBar.getSeekBar().getProgress() == 100) {
            getGroundImage().setBitmap(previewImage.getBitmap());
        } else {
            float progress = degreeBar.getSeekBar().getProgress() * 1.0F / 100.0F;
            Bitmap bitmap = ImageProcessUtils.mergeBitmap(getGroundImage().getBitmap(), previewImage.getBitmap(), 1.0F - progress, getScreenControl());
            getGroundImage().setBitmap(bitmap);
        }
        return super.onOk();
    }

    @Override
    public void onResult(Bitmap result) {
        // The old preview bitmap is recycled unless it is the ground bitmap itself, which must
        // stay usable.
        if (previewImage.getBitmap() != null && previewImage.getBitmap() != getGroundImage().getBitmap()) {
            previewImage.recycleBitmap();
        }
        try {
            previewImage.setBitmap(result);
            previewImage.setScalable(false);
            previewImage.setMovable(false);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            ErrorHandler.handleOutOfMemory(getScreenControl());
        }
    }

    @Override
    public void perform() {
        getGroundImage().reset();
        getGroundImage().setScalable(false);
        getGroundImage().setMovable(false);
        menuLayout = getLayoutController().getEffectMenu();
        previewImage = menuLayout.getPreviewView();
        previewImage.getImageView().setVisibility(View.VISIBLE);
        degreeBar = menuLayout.alphaBar;
        // The Original filter gets no alpha bar and no compare control.
        menuLayout.setAlphaBarVisible(!(filter instanceof Original));
        menuLayout.setCompareVisible(!(filter instanceof Original));
        super.perform();
    }

    @Override
    public boolean isImageFilter() {
        return true;
    }

    public OneKeyFilter getFilter() {
        return filter;
    }

    @Override
    public void stopUpdate(int progress, boolean isOneTouch) {
        // Only a one-touch stop saves the level for this effect name.
        if (isOneTouch) {
            menuLayout.putFilterLevel(getEffectName(), progress);
        }
        setPreviewAlpha(previewImage.getImageView(), progress * 1.0f / 100f);
        menuLayout.setAlphaText(progress);
    }

    @SuppressWarnings("deprecation")
    public void setPreviewAlpha(ImageView view, float alpha) {
        if (alphaSupported) {
            view.setAlpha(alpha);
        } else {
            Drawable drawable = view.getDrawable();
            // Maps alpha from 0–1 to 0–255 and truncates, so 0.8 gives 204.
            drawable.setAlpha((int) (255f * alpha));
            view.setImageDrawable(drawable);
            view.invalidate();
        }
    }

    @Override
    public void update(int progress) {
        // Called while the bar moves; it updates the preview and the label but saves nothing.
        setPreviewAlpha(previewImage.getImageView(), progress * 1.0f / 100f);
        menuLayout.setAlphaText(progress);
    }

}
