/*
 * Runs the sticker mode: perform prepares the ground image and the screen control, builds a
 * StickerPicker and shows it. A pick records the path as recent, then Glide decodes it on a worker
 * thread. The bitmap is applied to the screen control on the main thread. If no cloud provider is
 * registered, the picker's show callback registers one that opens the image picker with the chosen
 * sticker's id and position. onOk and onCancel dismiss the picker and switch interaction off; onOk
 * does so only when the base class committed pending items.
 */
package cn.garrilix.motu.decoration.model;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import app.editor.EffectSelectListener;
import cn.garrilix.motu.material.model.ImageFilters;
import app.editor.ImagePickerLauncher;
import app.editor.LayoutController;
import app.editor.RecentItems;
import app.editor.ScreenControl;
import app.editor.StickerAdapter;
import app.editor.StickerItem2;
import app.editor.StoreSdk;

import cn.garrilix.motu.photowonder.MainApplication;
import com.galvarix.bannerview.BannerView;

import com.teldato.resstore.model.BaseItem;
import com.teldato.resstore.ui.picker.StickerPicker;

import app.editor.FaceFrame;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public class AddingDecorationEffect extends AddingEffect implements
        ScreenControl.ScreenListener,
        BannerView.ScrollBoundsListener {

	/**
	 * Null until initStickerPicker runs, which is why the dismiss calls check it.
	 */
	public StickerPicker stickerPicker;

	public AddingDecorationEffect(LayoutController context) {
		super(context);
		new ArrayList<>();
	}

	@Override
    public void setNewStateBack() {
    	
    }

    @Override
    public void onSingleTapped(int hitPosition) {
    }

    @Override
    public void onHideAllAccessories() {
    }
    
    @Override
    public void onShowAllAccessories() {
    }

	public final void loadStickerBitmap(final String path, final boolean fromAssets, final boolean fromDisk) {
        // Decode off the main thread, then hand the bitmap to the screen on the main thread
        MainApplication.postWorker(new Runnable() {
            @Override
            public void run() {
                try {
                    // The application context ties the request to the application's lifecycle
                    // rather than the activity's.
                    RequestBuilder<Bitmap> request = Glide.with(getLoaderActivity(AddingDecorationEffect.this).getApplicationContext())
                            .asBitmap();
                    request.load(path);
                    final Bitmap bitmap = request.submit().get();

                    MainApplication.postMain(new Runnable() {
                        @Override
                        public void run() {
                            getScreenController(AddingDecorationEffect.this).applyBitmap(bitmap, fromDisk);
                        }
                    });
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so code further up the worker thread can still
                    // see it.
                    Thread.currentThread().interrupt();
                    Log.w("AddingDecorationEffect", "Sticker load interrupted: " + path, e);
                } catch (ExecutionException e) {
                    Log.w("AddingDecorationEffect", "Sticker decode failed: " + path, e);
                }
            }
        });

    }

    @Override
    public boolean onCancel() {
        if(stickerPicker != null){
            stickerPicker.dismiss();
        }

        // Interaction is switched off before the base class clears the selection and disables
        // touch and zoom.
        getScreenControl().setInteractive(false);
        return super.onCancel();
    }

    @Override
    public boolean onOk() {

        if (stickerPicker != null) {
            stickerPicker.dismiss();
        }

        // The base returns false when nothing is pending; the picker is then dismissed but the
        // screen stays interactive.
        boolean result = super.onOk();
        if (result) {
            getScreenControl().setInteractive(false);
        }
        return result;
    }

	@Override
	public void next() {
	}

	@Override
	public void back() {
	}

	@Override
	public int getType() {
		return 70;
	}

	@Override
    public void onImageFilters(ImageFilters imageFilters) {
    }

	@Override
    public void onFaceFrame(FaceFrame faceFrame) {
    }

	public void showStickerPicker() {
        // A blank view is passed as the menu layout; the picker is shown only once
        // initStickerPicker has created it.
        View dummyView = new View(getActivity());
        addMenuLayout(dummyView, null);

        if (stickerPicker != null) {
            stickerPicker.show();
        }
    }

	@Override
	public void perform() {
		super.perform();
        // Order matters: showStickerPicker skips showing while stickerPicker is null.
        initStickerPicker();
        showStickerPicker();
	}

	public final void initStickerPicker() {
	    setNewStateBack();

	    getGroundImage().getView().setVisibility(View.VISIBLE);
	    getGroundImage().setTouchEnabled(Boolean.TRUE);

        getScreenControl().setInteractive(true);
        getScreenControl().resetScreen();
        getScreenControl().hideBars();
        getScreenControl().setEffectListener(this);

        // Each call builds a fresh picker and replaces the stored reference.
        stickerPicker = new StickerPicker(getActivity());
        // The header's "Open all features" opens the subscription page, as the store's pack page does.
        stickerPicker.subsStoreCallback = new StickerAdapter.SubscribeListener() {
            @Override
            public void onSubscribe() {
                StoreSdk.openLibraryPage(getHostActivity(AddingDecorationEffect.this), "rs_pkr");
            }
        };
        stickerPicker.setOnPickListener(new StickerPicker.OnPickListener() {
            @Override
            public boolean onPick(StickerItem2 item, int position) {

                // The thumbnail path for the picked position is both saved as recent and loaded as
                // the sticker, with fromDisk false.
                String path = item.getThumbPath(position);
                RecentItems.addRecent(path);

                // fromAssets is true only for items of type STICKER_ASSETS.
                startLoadSticker(AddingDecorationEffect.this, path, item.getType().equals(BaseItem.Type.STICKER_ASSETS), false);

                return true;
            }
        });

        // The provider is set only when the picker is displayed, and only if none existed when the
        // picker was built.
        if (StoreSdk.getCloudProvider() == null) {
            final EffectSelectListener selectListener = new EffectSelectListener() {
                @Override
                public void onEffectPicked(StickerItem2 item, int position) {
                    Bundle params = new Bundle();
                    params.putString("RES", "5");
                    params.putString("extra_st_id", item.getItemId());
                    params.putInt("extra_st_ind", position);
                    ImagePickerLauncher.startImageAdapter(getHostActivity(AddingDecorationEffect.this), "from_rs_st", 0, params);
                }
            };

            stickerPicker.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    StoreSdk.setCloudProvider(selectListener);
                }
            });
        }

        // Seeds the picker's history with the paths saved by addRecent.
        stickerPicker.setHistoryKeys(RecentItems.loadRecent());
    }

	public void onPickerHidden() {
    }

	@Override
	public void updateView(String filterName, int filterIndex) {
	    super.updateView(filterName, filterIndex);
	}

	@Override
	public void perform(final String content, final int index) {
		// Unlike perform(), this overload builds the picker but does not show it.
		super.perform(content, index);
		initStickerPicker();
	}

    /**
     * Static bridges through which the anonymous classes above reach the enclosing effect's
     * instance methods.
     */
    public static void startLoadSticker(final AddingDecorationEffect self, final String path, final boolean fromAssets, final boolean fromDisk ) {
        self.loadStickerBitmap(path, fromAssets, fromDisk);
    }

    public static Activity getHostActivity(AddingDecorationEffect effect) {
	    return effect.getActivity();
    }

    public static Activity getLoaderActivity(AddingDecorationEffect effect) {
        return effect.getActivity();
    }

    public static ScreenControl getScreenController(AddingDecorationEffect effect) {
	    return effect.getScreenControl();
    }
}
