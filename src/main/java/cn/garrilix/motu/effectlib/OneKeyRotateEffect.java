/*
 * Rotates or flips the ground image straight from a button bar, not through ProcessTask, since
 * perform never calls the base perform. perform resets the image, adds a RotateMenuLayout, reports
 * a stats event and binds the buttons to this listener. Each click replaces the ground bitmap with
 * a rotated or flipped copy. onCancel and onOk remove the menu before the base cleanup.
 */
package cn.garrilix.motu.effectlib;

import android.content.Context;
import android.graphics.Bitmap;

import app.editor.ModeConstants;
import cn.garrilix.motu.layout.RotateMenuLayout;
import cn.garrilix.motu.photowonder.MainApplication;

import app.editor.ErrorHandler;
import app.editor.LayoutController;
import app.editor.RotateMenuBinder;
import app.editor.StatsReporter;
import app.editor.BitmapUtils2;

public class OneKeyRotateEffect extends OneKeyEffect implements RotateMenuBinder.RotateListener {

    public RotateMenuLayout mMenuLayout = null;

    public OneKeyRotateEffect(LayoutController layoutController) {
        super(layoutController);
        mShouldDetectFace = true;
        setType(50);
    }

    @Override
    public boolean onCancel() {
        releaseMenuLayout();
        return super.onCancel();
    }

    @Override
    public boolean onOk() {
        releaseMenuLayout();
        return super.onOk();
    }

    @Override
    public void perform() {
        getGroundImage().reset();
        getGroundImage().setScalable(false);
        getGroundImage().setMovable(false);
        mMenuLayout = new RotateMenuLayout(getLayoutController().getActivity(), null);
        addMenuLayout(mMenuLayout);
        StatsReporter.getInstance(MainApplication.getAppInstance()).reportEvent("kes", "ve_rotate");
        new RotateMenuBinder(this, mMenuLayout.getButtonBar());
    }

    @Override
    public void onButtonClicked(int id) {
        // Button ids 0 to 3 map to left rotation, right rotation, horizontal flip and vertical
        // flip; other ids do nothing.
        switch (id) {
            case 0:
                rotateImage(ModeConstants.ROTATE_LEFT);
                break;
            case 1:
                rotateImage(ModeConstants.ROTATE_RIGHT);
                break;
            case 2:
                rotateImage(ModeConstants.FLIP_HORIZONTAL);
                break;
            case 3:
                rotateImage(ModeConstants.FLIP_VERTICAL);
                break;
        }
    }

    @Override
    public boolean applyEffect(Context context, Bitmap src) {
        return true;
    }

    @Override
    public void onResult(Bitmap result) {
    }

    public final void releaseMenuLayout() {
        if (mMenuLayout != null) {
            // Clearing the field makes repeat calls do nothing.
            removeMenuLayout(mMenuLayout);
            mMenuLayout = null;
        }
    }

    public void rotateImage(ModeConstants type) {
        // 旋转图片
        try {
            Bitmap mRotateResultBitmap = BitmapUtils2.applyOrientation(type, getGroundImage().getBitmap(), true);
            // A null result leaves the current bitmap in place.
            if (mRotateResultBitmap != null) {
                getGroundImage().setBitmap(mRotateResultBitmap);
                getGroundImage().refresh();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            ErrorHandler.handleOutOfMemory(getScreenControl());
        }
        // This runs even after an out-of-memory error, so the image is reset in every case.
        getGroundImage().reset();
    }

}
