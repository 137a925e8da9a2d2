/*
 * Store home screen that fills a list with four placeholder rows, then loads category items and
 * banner ids behind a cancellable loading dialog. loadData takes them from StickerCache while the
 * cache is valid. Otherwise it chains two ItemRepository requests, shows the result and writes
 * both lists and the time back to the cache. Both paths end in showData on the UI thread. Failures
 * go through showLoadError, which inflates a retry view that calls loadData again. Each outcome is
 * reported with its duration since showLoading, and the stat provider is told onResume on resume
 * and onPause in finish.
 */
package com.teldato.resstore.ui;

import com.selfie.beautycam.camera.makeup.R;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teldato.resstore.ui.dlg.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import app.editor.DefaultResourceItem;
import app.editor.DownloadManager;
import app.editor.EventTracker;
import app.editor.ItemRepository;
import app.editor.LifecycleListener;
import app.editor.MakeupItem;
import app.editor.TaggedScrollListener;
import app.editor.ResourceItem;
import app.editor.StickerCache;
import app.editor.StoreHomeAdapter;
import app.editor.StoreSdk;
import app.editor.ViewClickBinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreCenterActivity extends BaseActivity implements View.OnClickListener {

    public RecyclerView listView;
    public StoreHomeAdapter adapter;
    public View closeButton;
    public LoadingDialog loadingDialog;
    public ObjectAnimator fadeAnimator;
    public ObjectAnimator rotateAnimator;
    public View emptyView;

    /**
     * Set by showLoading and read by reportRequest to compute the request duration.
     */
    public long requestStartTime;

    public static void start(Context context, String referrer) {
        if (context == null) {
            return;
        }
        // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, since it is not an
        // activity.
        context = context.getApplicationContext();
        Intent intent = new Intent(context, StoreCenterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("frm", referrer);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, String referrer) {
        Intent intent = new Intent(activity, StoreCenterActivity.class);
        intent.putExtra("frm", referrer);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.storeCenter);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        DownloadManager.getInstance(this).pauseAll();
        if(adapter != null) {
            adapter.notifyDataSetChanged();
            adapter.startBanner();
        }
        LifecycleListener statProvider = StoreSdk.getStatProvider();
        if (statProvider != null) {
            statProvider.onResume();
        }
        refreshAdapter();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(adapter != null) {
            adapter.stopBanner();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelAnimators();
        fadeAnimator = null;
        rotateAnimator = null;
        StoreSdk.setDebugMode(false);
    }

    public final void initViews() {
        closeButton = ViewClickBinder.bindClick(this, R.id.back, this);
        listView = (RecyclerView) findViewById(R.id.storeList);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is created before setPlaceholders and loadData, which both write into it.
        adapter = new StoreHomeAdapter(this);
        listView.setAdapter(adapter);
        setPlaceholders();
        loadData();
    }

    public final void setPlaceholders() {
        // Four references to the same default item plus three empty banner ids keep the list laid
        // out until real data replaces them through setData.
        List<ResourceItem> list = new ArrayList<>();
        ResourceItem item = DefaultResourceItem.getInstance();
        list.add(item);
        list.add(item);
        list.add(item);
        list.add(item);
        adapter.setData(list, new String[]{"", "", ""});
    }

    public final void loadData() {
        // Opens a new loading dialog on every call, including retries, and restarts the request
        // timer.
        showLoading();
        // Use the cached data while it is still valid, otherwise request it again
        boolean validCache = StickerCache.isCacheValid();
        if (validCache) {
            loadFromCache();
        }else {
            loadFromNetwork();
        }
    }

    public final void loadFromCache() {
        // A cache hit is reported as a successful request with code 200.
        reportRequest(false, 200);

        final String cacheCt = StickerCache.getCacheDataCt();
        final String cacheBa = StickerCache.getCacheDataBa();
        final ArrayList<ResourceItem> cacheData = new ArrayList<>();
        String[] cacheBannerArray = null;
        try {
            // The cached categories are a JSON array whose objects each become a MakeupItem; if
            // parsing fails, the items read so far are still shown and the banner ids stay null.
            final JSONArray categoryArray = new JSONArray(cacheCt);
            for (int i = 0; i < categoryArray.length(); i++) {
                final JSONObject obj = (JSONObject) categoryArray.get(i);
                cacheData.add(new MakeupItem(obj));
            }
            if (cacheBa != null) {
                // Banner ids are stored as one comma-joined string, so "a,b," splits back into a
                // and b because String.split drops trailing empty entries.
                cacheBannerArray = cacheBa.split(",");
            }
        } catch (JSONException e) {
        }
        showData(cacheBannerArray, loadingDialog, cacheData);
    }

    public final void loadFromNetwork() {
        // Groups load first and banner ids load only after the groups succeed, so either failure
        // lands in showLoadError and nothing is cached.
        ItemRepository.getInstance().loadGroups(this,
                new ItemRepository.Callback<ArrayList<ResourceItem>>() {
                    @Override
                    public void onSuccess(final ArrayList<ResourceItem> rsp) {
                        ItemRepository.getInstance().loadItemIds(StoreCenterActivity.this, "mall",
                                new ItemRepository.Callback<String[]>() {
                                    @Override
                                    public void onSuccess(final String[] itemIds) {
                                        // Success is reported only once both requests have
                                        // completed.
                                        reportRequest(false, 200);
                                        showData(itemIds, loadingDialog, rsp);
                                        // Stores the list's toString text, which loadFromCache
                                        // later parses as a JSON array of item objects.
                                        StickerCache.setCacheDataCt(rsp.toString());
                                        StringBuilder splitStr = new StringBuilder();
                                        for (int i = 0; i < itemIds.length; i++) {
                                            splitStr.append(itemIds[i]);
                                            if (i != itemIds.length) {
                                                splitStr.append(",");
                                            }
                                        }
                                        StickerCache.setCacheDataBa(splitStr.toString());
                                        StickerCache.setCacheTime(System.currentTimeMillis());
                                    }

                                    @Override
                                    public void onError(final int i, final Throwable throwable) {
                                        showLoadError(i, loadingDialog);
                                    }
                                });
                    }

                    @Override
                    public void onError(final int i, final Throwable throwable) {
                        showLoadError(i, loadingDialog);
                    }
                });
    }

    public final void showData(final String[] adItems, final LoadingDialog dialog,
                          final ArrayList<ResourceItem> list) {
        // Views are touched only inside runOnUiThread, so this can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the dialog is no longer showing, the result is dropped; cancelling the dialog
                // has already called finish.
                if (!dialog.isShowing()) {
                    return;
                }
                // Hides the error view left by an earlier failed attempt once a retry succeeds.
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                adapter.setData(list, adItems);
                listView.addOnScrollListener(new TaggedScrollListener("rs_sctg_st"));
                dialog.dismiss();
                refreshAdapter();
            }
        });
    }

    public final void refreshAdapter() {
        if (adapter != null) {
            adapter.removeFooter();
        }
    }

    public final void showLoadError(final int code, final LoadingDialog dialog) {
        // Reported at once with the failure code, before the hop to the UI thread.
        reportRequest(true, code);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a still-visible dialog leads to the error view, so a load the user
                // cancelled shows nothing.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    // The stub is inflated once; later failures reuse the same view and its retry
                    // listener.
                    if (emptyView == null) {
                        emptyView = ((ViewStub) findViewById(R.id.errorStub)).inflate();
                        ViewClickBinder.bindViewClick(emptyView, R.id.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadData();
                            }
                        });
                    }
                }
            }
        });
    }

    public final void showLoading() {
        requestStartTime = System.currentTimeMillis();
        loadingDialog = new LoadingDialog(this, R.layout.loadingDialog);
        // Cancelling the dialog, for example with back, closes the whole screen.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialogInterface) {
                finish();
            }
        });
        loadingDialog.show();
    }

    public final void reportRequest(boolean err, int code) {
        EventTracker.EventBuilder builder = EventTracker.builder();
        // Events go to rs_pg_req_err or rs_pg_req_ok with the code and the time since showLoading,
        // for example 850 ms when loading started at 1000 and ended at 1850.
        builder.put("ntcd", code);
        builder.put("dur", System.currentTimeMillis() - requestStartTime);
        builder.put("pgtg", getPageTag());
        builder.send(this, err ? "rs_pg_req_err" : "rs_pg_req_ok");
    }

    @Override
    public void finish() {
        super.finish();
        // Runs whenever this screen finishes itself, whether by back, the close button or a
        // cancelled loading dialog, so the stat provider's onPause pairs with the onResume sent in
        // onResume.
        closeAd();
    }

    @Override
    public void onBackPressed() {
        // Skips the base class's back handling, so no rs_bck click is logged; the close button
        // logs rs_up instead.
        finish();
    }

    @Override
    public String getPageTag() {
        return "rs_ctr";
    }

    @Override
    public void onClick(final View view) {
        if (view == closeButton) {
            finish();
            EventTracker.EventBuilder builder = EventTracker.builder();
            builder.put("pgtg", "rs_ctr");
            builder.put("cltg", "rs_up");
            builder.sendClick(this);
        }
    }

    public void closeAd() {
        LifecycleListener statProvider = StoreSdk.getStatProvider();
        if (statProvider != null) {
            statProvider.onPause();
        }
    }

    public final void cancelAnimators() {
        if (fadeAnimator != null && (fadeAnimator.isRunning() || fadeAnimator.isStarted())) {
            fadeAnimator.cancel();
        }
        if (rotateAnimator != null && (rotateAnimator.isRunning() || rotateAnimator.isStarted())) {
            rotateAnimator.cancel();
        }
    }
}
