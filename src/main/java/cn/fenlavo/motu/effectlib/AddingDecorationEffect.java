/*
 * Runs the decoration-adding editing step. It prepares the editor's screen control for stickers
 * and shows a picker fragment in the layout controller's container. Each picked item becomes a
 * bitmap that is loaded on a worker thread and posted back as an accessory. A separate list
 * records added VIP stickers so callers can ask whether any are in use. Cancel and OK both turn
 * off sticker mode on the screen control and remove the picker fragment; cancel also clears the
 * VIP records.
 */
package cn.fenlavo.motu.effectlib;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teldato.resstore.model.BaseItem;
import com.galvarix.bannerview.BannerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import app.editor.ImageEditor;
import app.editor.LayoutController2;
import app.editor.PhotoZoomView;
import app.editor.PickerFragment;
import app.editor.StickerItem2;
import app.imagelayer.ImageLayer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public class AddingDecorationEffect extends AddingEffect implements ImageEditor.AccessoryListener, BannerView.ScrollBoundsListener {


    public AddingDecorationEffect(LayoutController2 layoutController) {
        super(layoutController);
        mLayoutController = layoutController;
        mVipList = new ArrayList<>();
    }

    public PickerFragment mStickerFragment;
    private LayoutController2 mLayoutController;
    /**
     * One entry per VIP sticker added; only the count matters here, since isUseSticker checks the
     * size and removeVipSticker drops the first entry.
     */
    private List<Boolean> mVipList;


    /**
     * Recreates the list lazily because clearVipSticker sets it to null.
     */
    private void initVipStickerList() {
        if (mVipList == null) {
            mVipList = new ArrayList<>();
        }
    }

    public boolean isUseSticker() {
        initVipStickerList();
        return mVipList.size() > 0;
    }

    public void clearVipSticker() {
        mVipList = null;

    }

    /**
     * Removes the oldest record; with an empty list nothing happens.
     */
    public void removeVipSticker() {
        if (isUseSticker()) {
            mVipList.remove(0);
        }
    }

    private FragmentManager mFragmentManager;

    /**
     * Does nothing until addMenuLayout has stored the fragment manager, and nulls the fragment so
     * a second call is a no-op.
     */
    private void releaseFragment() {

        if (mFragmentManager != null && mStickerFragment != null) {
            final FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.remove(mStickerFragment);
            ft.commit();
            mLayoutController.getContainer().removeAllViews();
            mStickerFragment = null;
        }
    }

    /**
     * Posting to the top bar view runs the insertion on the UI thread, which is needed because the
     * caller is the loader thread.
     */
    public void addAccessory(final Bitmap bitmap, final boolean isVip) {
        mLayoutController.getTopBar().post(new Runnable() {
            @Override
            public void run() {
                getScreenControl().addStickerWithFlag(bitmap, isVip).setScale(1.0F);
            }
        });
    }


    public void addDecoration(final String path, final boolean isAsset) {
        // The public entry always marks the decoration as non-VIP.
        addDecoration(path, isAsset, false);
    }

    // Loads the image off the main thread, then adds it as an accessory
    private void addDecoration(final String path, final boolean isAsset, final boolean isVip) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestBuilder<Bitmap> imageRequest = Glide.with(getActivity().getApplicationContext())
                            .asBitmap();
                    imageRequest.load(path);
                    // This blocks the worker thread until the load finishes. On interruption or
                    // load failure the error is logged and no sticker is added.
                    Bitmap bitmap = imageRequest.submit().get();
                    addAccessory(bitmap, isVip);
                } catch (InterruptedException | ExecutionException e) {
                    if (e instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                    }
                    Log.e("AddingDecorationEffect", "Failed to load decoration: " + path, e);
                }

            }
        }).start();
    }


    @Override
    public void setNewStateBack() {

    }


    @Override
    public void initViews() {
        // Order matters: the pick listener is set on the fragment before addMenuLayout commits it
        // into the container, so mStickerFragment must already be assigned when this runs, as the
        // subclass does.
        setNewStateBack();
        getGroundImage().setTranslatable(true);
        getGroundImage().setScalable(true);
        getScreenControl().setSecondaryEnabled(true);
        getScreenControl().clearAccessories();
        getScreenControl().initRightIndicator();
        getScreenControl().resetSelection();
        getScreenControl().setAccessoryListener(this);
        mStickerFragment.setOnPickListener(new PickerFragment.OnPickListener() {
            @Override
            public boolean onPick(StickerItem2 item, int position) {
                // The effect is reported finished before the load starts, and the thumbnail path
                // for the picked position is what gets loaded.
                mLayoutController.onEffectFinished();
                String path = item.getThumbPath(position);
                addDecoration(path, item.getType().equals(BaseItem.Type.STICKER_ASSETS), false);
                return true;
            }
        });
        addMenuLayout();
        reportShow("pe_mbd");


    }

    @Override
    public void next() {

    }

    @Override
    public void back() {

    }


    @Override
    public boolean onCancel() {
        // Cancel releases the fragment and VIP records first, then resets the screen control and
        // defers to the parent.
        releaseFragment();
        clearVipSticker();
        mLayoutController.onEffectFinished();
        getScreenControl().reset();
        getScreenControl().setSecondaryEnabled(false);
        getScreenControl().setStickerMode(false);
        getScreenControl().setAccessoryListener(null);
        return super.onCancel();
    }

    @Override
    public boolean onOk() {
        boolean result = super.onOk();
        // Cleanup only runs when the parent accepts OK; on false the effect stays active with its
        // fragment.
        if (result) {
            getScreenControl().reset();
            getScreenControl().setSecondaryEnabled(false);
            getScreenControl().setStickerMode(false);
            getScreenControl().setAccessoryListener(null);
            releaseFragment();
        }
        return result;
    }

    @Override
    public void perform() {
        super.perform();
        // Views are built after the parent's perform, each time the effect is performed.
        initViews();

    }

    @Override
    public void perform(String title, int icon) {
        super.perform(title, icon);
        initViews();

    }

    @Override
    public void updateView(String title, int icon) {

        super.updateView(title, icon);
    }

    public void addMenuLayout() {

        // An empty placeholder view fills the menu slot; the real picker goes into the
        // controller's container through a fragment transaction.
        View view = new View(getActivity());


        addMenuLayout(view, null);
        // Saved for releaseFragment, which needs it to remove the same fragment.
        mFragmentManager = ((FragmentActivity) getActivity()).getSupportFragmentManager();
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.add(mLayoutController.getContainer().getId(), mStickerFragment);

        ft.commit();
    }

    /**
     * 加入vip贴纸
     */
    public void addVipSticker(boolean isVip) {
        // Each call appends one record, so two VIP additions need two removeVipSticker calls
        // before isUseSticker returns false.
        initVipStickerList();
        mVipList.add(isVip);
    }

    /**
     * @see ImageEditor.AccessoryListener
     */
    @Override
    public void onShowAllAccessories() {

    }

    /**
     * @see ImageEditor.AccessoryListener
     */
    @Override
    public void onHideAllAccessories() {

    }

    /**
     * @see ImageEditor.AccessoryListener
     */
    @Override
    public void onAccessoryDeleted(PhotoZoomView zoneToDelete) {

    }

    /**
     * @see ImageEditor.AccessoryListener
     */
    @Override
    public void onAccessoryMoved(ImageLayer sticker) {

    }

    /**
     * @see ImageEditor.AccessoryListener
     */
    @Override
    public void onSingleTapped(int clickCount) {

    }

}
