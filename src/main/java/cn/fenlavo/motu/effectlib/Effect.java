/*
 * Base class for editing effects, holding the LayoutController2 through which every helper reaches
 * the editor, its main and secondary overlays, the menu container and the GlobalBitmapController.
 * Subclasses implement perform, onOk and onCancel; the other hooks default to doing nothing or
 * returning false. Menus are attached with addMenuLayout and detached with removeMenuLayout, which
 * also register and clear the controller's overlay view. The ground image is the main overlay, and
 * refreshGroundImage pushes the controller's final bitmap into it asynchronously.
 */
package cn.fenlavo.motu.effectlib;

import com.selfie.beautycam.camera.makeup.R;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.editor.ImageEditor;
import app.editor.LayoutController2;
import app.editor.Logger;
import app.editor.StatsReporter;
import app.editor.ZoomImageView2;

import org.json.JSONException;
import org.json.JSONObject;

import app.imagelayer.ImageLayer;

public abstract class Effect {

    private static final String TAG = "Effect";
    private LayoutController2 mLayoutController;
    public String mReportType;
    /**
     * Read by subclasses; AddingNewFrameEffect flags the gesture listener for an update after
     * replacing the ground bitmap when this is set.
     */
    public boolean mShouldDetectFace = false;

    public Effect(LayoutController2 layoutController2) {
        mLayoutController = layoutController2;
    }

    public boolean disableBackKey() {
        return false;
    }

    /**
     * Edit mode and origin mode are opposite visibility states of the main and secondary overlays.
     */
    public void enterEditMode() {
        getScreenControl().getMainOverlay().getImageView().setVisibility(View.VISIBLE);
        getScreenControl().getSecondaryOverlay().getImageView().setVisibility(View.GONE);
    }

    private boolean addViewToBarLayout(View v, RelativeLayout.LayoutParams layoutParams) {
        if (mLayoutController != null) {
            // Without given params the view sits bottom-aligned, centered horizontally and above
            // bottom_bar; with no controller nothing is added and false is returned.
            if (layoutParams == null) {
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.bottom_bar);
            }
            mLayoutController.getContainer().addView(v, layoutParams);
            return true;
        }
        return false;
    }

    /**
     * set up the menu layout.
     */

    public void addMenuLayout(View menuLayout) {
        addMenuLayout(menuLayout, null);
    }

    public void addMenuLayout(View menuLayout, RelativeLayout.LayoutParams layoutParams) {
        // ViewGroup.addView throws for a child that already has a parent, so such a layout is
        // refused with a warning instead.
        if (menuLayout.getParent() != null) {
            Logger.logWarning(TAG, "menu layout has parent!!!");
            return;
        }
        // The overlay view is registered only when the view was actually added.
        if (addViewToBarLayout(menuLayout, layoutParams)) {
            mLayoutController.setOverlayView(menuLayout);
        }
    }

    public void removeMenuLayout(View menuLayout) {
        if (menuLayout != null && mLayoutController != null) {
            mLayoutController.getContainer().removeView(menuLayout);
            mLayoutController.clearOverlayView();
        }
    }

    public abstract boolean onOk();

    public abstract boolean onCancel();

    public abstract void perform();
    
    public void releaseTask() {
        
    };

    public void perform(String menuResType, int resId) {

    };

    public void updateView(String s, int randId) {

    };

    /**
     * @return the activity
     */
    public Activity getActivity() {
        return mLayoutController.getActivity();
    }

    public LayoutController2 getLayoutController() {
        return mLayoutController;
    }

    public String getReportType() {
        return mReportType;
    }

    public ZoomImageView2 getGroundImage() {
        return getScreenControl().getMainOverlay();
    }

    public ImageEditor getScreenControl() {
        return mLayoutController.getEffectState();
    }

    public String getReportParams() {
        return null;
    }

    public void reportShow(String eventId) {
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("action", "show");
            // Android's JSONObject.put removes the key for a null value, so a null mReportType
            // leaves out "from"; put errors are printed and the event is still sent.
            attributes.put("from", mReportType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatsReporter.reportEvent(getActivity().getApplicationContext(), eventId, attributes);
    }

    public void reportShow() {
        reportShow("mbp");
    }

    public void onResumed() {
        // Every resume reports a show event with the default id.
        reportShow();
    }

    public void addPreView() {
        ImageLayer secondary = getScreenControl().getSecondaryOverlay();
        // The secondary overlay's view is detached from its current parent first, since addView
        // throws for a view that still has one.
        ViewGroup parent = (ViewGroup) secondary.getImageView().getParent();
        if (parent != null) {
            parent.removeView(getScreenControl().getSecondaryOverlay().getImageView());
        }
        try {
            getScreenControl().getContentLayout().addView(secondary.getImageView());
            // Added hidden and fixed in place; any exception or OutOfMemoryError is swallowed,
            // which can leave the view detached.
            secondary.getImageView().setVisibility(View.GONE);
            secondary.setTranslatable(false);
            secondary.setScalable(false);
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {

        }
    }

    public void refreshGroundImage() {
        GlobalBitmapController bitmapController = getBitmapController();
        if (bitmapController == null) {
            return;
        }
        // The main bitmap is replaced only when the callback fires, not when this method returns.
        bitmapController.getFinalBitmapAsync(new GlobalBitmapController.BitmapCallback() {
            @Override
            public void onFinish(Bitmap bitmap) {
                Effect.this.getScreenControl().setMainBitmap(bitmap);
            }
        });
    }

    public void showOriginanBitmap() {
        // Shows the beauty bitmap at once, unlike refreshGroundImage, which waits for the final
        // bitmap.
        getScreenControl().setMainBitmap(getBitmapController().getBeautyBitmap());
    }

    public void showOriginMode() {
        getScreenControl().getMainOverlay().getImageView().setVisibility(View.GONE);
        getScreenControl().getSecondaryOverlay().getImageView().setVisibility(View.VISIBLE);
    }

    public GlobalBitmapController getBitmapController() {
        return mLayoutController.getBitmapController();
    }

    public void setGroundImageBitmap(Bitmap bitmap) {
        // Stores the new beauty bitmap, then requests the final bitmap for display.
        getBitmapController().setBeautyBitmap(bitmap);
        refreshGroundImage();
    }

    public boolean isImageFilter() {
        return false;
    }

    public Bitmap getGroundImageBitmap() {
        return getBitmapController().getBeautyBitmap();
    }

    public boolean onOkPressed() {
        // Overridable hook for the OK button; by default it just runs onOk.
        return onOk();
    }

    public void setNewStateBack() {

    }

}
