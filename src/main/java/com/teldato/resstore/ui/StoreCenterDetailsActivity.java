/*
 * Detail screen for one sticker pack, opened with an "item_id" extra. onCreate shows a cancellable
 * loading dialog and fetches the item from ItemRepository. Only after that does it set the layout
 * and build the thumbnail grid in initDetailsView. The download button moves through normal,
 * downloading and finished states set by updateDownloadState, which downloadListener's progress
 * callbacks from DownloadManager drive. A finished button applies the item through the cloud
 * provider, and the other states start a download. The stat provider receives onStart on resume
 * and onStop on pause.
 */
package com.teldato.resstore.ui;

import com.selfie.beautycam.camera.makeup.R;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teldato.resstore.ui.details.DownloadProgressButton;
import com.teldato.resstore.ui.dlg.LoadingDialog;

import app.editor.DownloadManager;
import app.editor.DownloadTask2;
import app.editor.EffectSelectListener;
import app.editor.EventTracker;
import app.editor.ItemRepository;
import app.editor.LifecycleListener;
import app.editor.SdkConfig;
import app.editor.StickerCache;
import app.editor.StickerItem2;
import app.editor.StoreSdk;
import app.editor.ThumbnailAdapter;
import app.editor.ScreenSize;

public class StoreCenterDetailsActivity extends BaseActivity implements View.OnClickListener {

    public RecyclerView recyclerView;
    public ThumbnailAdapter adapter;
    public DownloadProgressButton downloadButton;
    public StickerItem2 product;
    public View backButton;
    public View progressView;
    public View overlayView;
    public View subscribeButton;
    /**
     * Read from the intent in onCreate and used as the key for DownloadManager listeners and
     * report events.
     */
    public String itemId;

    public static void start(Activity activity, String itemId) {
        Intent intent = new Intent(activity, StoreCenterDetailsActivity.class);
        intent.putExtra("item_id", itemId);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemId = getIntent().getStringExtra("item_id");
        // Without an id no layout is set and nothing loads, so the screen stays empty.
        if (TextUtils.isEmpty(itemId)) {
            return;
        }
        final LoadingDialog loading = new LoadingDialog(this);
        loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialogInterface) {
                finish();
            }
        });
        loading.show();
        ItemRepository.getInstance().loadItemDetail(this, itemId, new ItemRepository.Callback<StickerItem2>() {
            @Override
            public void onSuccess(final StickerItem2 item) {
                // A result arriving after the dialog was cancelled, which already called finish,
                // is ignored.
                if (!loading.isShowing()) {
                    return;
                }
                // product is assigned before initDetailsView, which reads it, and from then on
                // onResume can rely on the views it finds.
                product = item;
                setContentView(R.layout.storeDetails);
                initDetailsView();
                loading.dismiss();
            }

            @Override
            public void onError(final int i, final Throwable throwable) {
                if (!loading.isShowing()) {
                    return;
                }
                loading.dismiss();
                Toast.makeText(getApplicationContext(),
                        R.string.loadFailed, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hands the same listener to DownloadManager under this item's id whenever the screen
        // pauses.
        DownloadManager.getInstance(this).updateListener(itemId, downloadListener);
        LifecycleListener statProvider = StoreSdk.getStatProvider();
        if (statProvider != null) {
            statProvider.onStop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LifecycleListener statProvider = StoreSdk.getStatProvider();
        if (statProvider != null) {
            statProvider.onStart();
        }
        // product stays null until the detail request succeeds, so before that the views do not
        // exist yet and are not touched.
        if (product != null) {
            showProgress();
            DownloadManager downloadManager = DownloadManager.getInstance(this);
            // Only a download already in progress gets the listener attached, letting its progress
            // reach the button.
            if (downloadManager.isDownloading(itemId)) {
                downloadManager.attachListener(itemId, downloadListener);
            }
        }
    }

    public final void initDetailsView() {
        recyclerView = (RecyclerView) findViewById(R.id.detailsList);
        downloadButton = (DownloadProgressButton) findViewById(R.id.downloadButton);
        progressView = findViewById(R.id.progressPanel);
        Context context = getApplicationContext();
        int screenWidth = ScreenSize.getScreenWidth();
        int padding = getResources().getDimensionPixelOffset(R.dimen.sideMargin);
        screenWidth -= padding * 2;
        // Thumbnail height is the width between the side margins divided by 5.35, for example a
        // 1080-pixel screen with 32-pixel margins gives 1016 / 5.35, truncated to 189.
        int itemHeight = (int)(screenWidth / 5.35f);
        adapter = new ThumbnailAdapter(this, itemHeight);
        recyclerView.setAdapter(adapter);
        adapter.setData(product);
        // Four columns, with the span of each position taken from the adapter.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                return adapter.getSpanSize(position);
            }
        });
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        subscribeButton = findViewById(R.id.subscribeButton);
        subscribeButton.setOnClickListener(this);

        // An unlocked or already stored item goes straight to the finished state via 101;
        // otherwise the button shows the normal state only when attachListener returns false.
        if (product.isUnlocked() || StickerCache.isStickerStored(product.getItemId())) {
            updateDownloadState(101);
        } else {
            if (!DownloadManager.getInstance(this).attachListener(itemId, downloadListener)) {
                updateDownloadState(-1);
            }
        }
        showProgress();
    }

    @Override
    public void onClick(final View view) {
        if (view == backButton) {
            finish();
            EventTracker.EventBuilder builder = buildReportEvent();
            builder.put("cltg", "rs_up");
            builder.sendClick(this);
        } else if (downloadButton.equals(view)) {
            onDownloadClick();
        } else if (view == subscribeButton) {
            StoreSdk.openLibraryPage(this, "rs_dtl");
            EventTracker.EventBuilder builder = buildReportEvent();
            builder.put("cltg", "rs_subs_ent");
            builder.sendClick(this);
        }
    }

    public final void onDownloadClick() {
        // Clicks during a download do nothing; a finished item is applied, and any other state
        // starts the download.
        if (downloadButton.getState() == 1) {
            return;
        }
        if (downloadButton.getState() == 3) {
            // Records the item id with SdkConfig before the cloud provider, if any, receives the
            // item with 0 as its second argument.
            SdkConfig.setSdkTag(product.getItemId());
            EffectSelectListener listener = StoreSdk.getCloudProvider();
            if (listener != null) {
                listener.onEffectPicked(product, 0);
            }
            EventTracker.EventBuilder builder = buildReportEvent();
            builder.put("cltg", "rs_st_dtl_apl");
            builder.sendClick(this);
        } else {
            // The download is keyed by the item id and reports back through downloadListener.
            DownloadManager.getInstance(this).downloadTask(product.getItemId(),
                    product.getBzPath(), downloadListener);
            EventTracker.EventBuilder builder = buildReportEvent();
            builder.put("cltg", "rs_st_dtl_dl");
            builder.send(this, "rs_dl_sta");
        }
    }

    public final void hideOverlay() {
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
    }

    public final void showProgress() {
        hideOverlay();
        // Needs initDetailsView to have run, since progressView is only found there.
        progressView.setVisibility(View.VISIBLE);
    }

    public final EventTracker.EventBuilder buildReportEvent() {
        EventTracker.EventBuilder builder = EventTracker.builder();
        builder.put("pgtg", "rs_dtl");
        builder.put("miid", itemId);
        return builder;
    }

    // Button states: 0 not downloaded, 1 downloading, 3 downloaded
    public final void updateDownloadState(final int progress) {
        progressView.setVisibility(View.VISIBLE);
        // Any value over 100 means finished and any negative value resets to normal. A value from
        // 0 to 100 shows that percentage with the button unclickable until a later state
        // re-enables it.
        if (progress > 100) {
            downloadButton.setCurrentText(getResources().getString(R.string.apply));
            downloadButton.setState(DownloadProgressButton.STATE_FINISH);
            downloadButton.setOnClickListener(this);
        } else if (progress < 0) {
            downloadButton.setCurrentText(getResources().getString(R.string.download));
            downloadButton.setState(DownloadProgressButton.STATE_NORMAL);
            downloadButton.setOnClickListener(this);
        } else {
            downloadButton.setProgressText("", progress);
            downloadButton.setState(DownloadProgressButton.STATE_DOWNLOADING);
            downloadButton.setClickable(false);
        }
    }

    public DownloadTask2.ProgressListener downloadListener =
            new DownloadTask2.ProgressListener() {
                @Override
                public void onProgress(final long sofar, final long total) {
                    // A 0/0 report carries no information and is skipped.
                    if (sofar == 0 && total == 0) {
                        return;
                    }
                    // Reaching the total, or any positive count against a total of 0, marks the
                    // download finished, which also avoids dividing by zero below.
                    if (sofar >= total) {
                        updateDownloadState(101);
                    } else {
                        if (!isFinishing()) {
                            // Computed in long before the cast, e.g. 512 of 2048 gives 100 * 512 /
                            // 2048 = 25.
                            int progress = (int) (100 * sofar / total);
                            updateDownloadState(progress);
                        }
                    }
                }

                @Override
                public void onError(final int i, final Throwable throwable) {
                    Toast.makeText(getApplicationContext(),
                            R.string.loadFailed, Toast.LENGTH_SHORT).show();
                    // A failed download shows a toast and puts the button back to the normal state
                    // so it can be retried.
                    updateDownloadState(-1);
                }
            };

    @Override
    public String getPageTag() {
        return "rs_dtl";
    }
}
