/*
 * Shows a finished picture from the "share_uri" extra together with a back button, a home button,
 * a full-screen preview entry and three share buttons. onCreate runs its steps in a fixed order:
 * the one-time guide dialog, reading extras (which finishes the page when no URI is given),
 * building the views, and posting a delayed rate prompt that onDestroy cancels. A share button
 * first checks storage and network, reports the target, then starts a VIEW intent for result with
 * request code 100. Its extras use the keys that SendShareActivity reads. The remaining methods
 * send analytics events through StatsReporter and decide from stored preferences whether the rate
 * dialog may appear.
 */
package cn.garrilix.motu.resultpage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrilix.camera.BigPicGuideDialog;
import cn.garrilix.lib.CommonControl;
import app.editor.ToastUtils;
import cn.garrilix.lib.utils.DisplayUtils;
import cn.garrilix.motu.photowonder.BaseActivity;
import cn.garrilix.motu.photowonder.MainApplication;
import cn.garrilix.motu.resultpage.rate.RateDialog;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.selfie.beautycam.camera.makeup.R;

import java.util.ArrayList;
import java.util.List;

import app.editor.AppPrefs;
import app.editor.BackHandler;
import app.editor.FacebookShareHandler;
import app.editor.InstagramShareHandler;
import app.editor.MoreShare;
import app.editor.PromptPrefs;
import app.editor.ShareLauncher;
import app.editor.ShareMenu;
import app.editor.StatsReporter;

import org.json.JSONException;
import org.json.JSONObject;
import app.editor.NetworkUtils;
import cn.garrilix.lib.utils.ImageFileUtilsCompat;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

public class SingleCardResultActivity extends BaseActivity {

    public FrameLayout container;

    public TextView backButton;

    public TextView homeButton;

    /**
     * Holds at most three targets after loadShareTargets trims the list. Index i belongs to the
     * view at the same index in shareItemViews.
     */
    public List<ShareLauncher> shareTargets;

    public List<View> shareItemViews;

    /**
     * Taken from "activity_enter" with a default of 1. It is reported in analytics, passed on to
     * the full-screen preview, and when it is 6 it triggers the extra back handling.
     */
    public int enterFrom = 1;

    public Uri shareUri = null;

    public boolean guideShown = false;
    public BigPicGuideDialog guideDialog;

    public RateDialog rateDialog = null;

    public final static String TAG = SingleCardResultActivity.class.getSimpleName();

    public String shareUrl = null;
    public String shareText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.single_photo_result_page_layout_flex_ad);

        // Runs before the extras are read, so the guide can appear even on a launch that is about
        // to finish for lack of a URI.
        showGuideDialog();

        readIntentExtras();
        initViews();

        PromptPrefs.markPicCreated();
        // The rating dialog is offered a moment after the page shows; onDestroy drops it.
        MainApplication.postMainDelayed(rateRunnable, 1000);

        // Runs after readIntentExtras, so the "from" value is the enterFrom read from the intent
        // and not its field default.
        reportWatermarkState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the container drops its child views when the page is destroyed.
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        MainApplication.removeMainCallbacks(rateRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Reads "activity_enter" with a default of 0, which differs from the default of 1 that
        // readIntentExtras uses for the same extra.
        StatsReporter.getInstance(getApplicationContext()).reportEvent("rp_k", String.valueOf(getIntent().getIntExtra("activity_enter", 0)));
    }

    @Override
    public String getPageName() {
        return "page_resultpage";
    }

    public final void reportEnterPage(int enter) {
        JSONObject event = new JSONObject();
        try {
            // Entry 3 and entry 4 each set their own flag. Any other entry sends an empty event
            // object.
            if (enter == 3)
                event.put("page_resultpage_make_up", 1);
            else if (enter == 4) {
                event.put("page_resultpage_result", 1);
            }
            StatsReporter.getInstance(this).sendEvent("page_resultpage", event);
        } catch (JSONException e) {

        }
    }

    public final void readIntentExtras() {
        String uri = getIntent().getStringExtra("share_uri");
        // A missing or empty extra leaves shareUri null.
        if (!TextUtils.isEmpty(uri)) {
            shareUri = Uri.parse(uri);
        }
        if (shareUri == null) {
            ToastUtils.showLongToastRes(R.string.share_err_uri);
            // finish() only asks for the activity to close, so onCreate still goes on to build the
            // views and report afterwards.
            finish();
        }
        this.enterFrom = getIntent().getIntExtra("activity_enter", 1);

        reportEnterPage(enterFrom);
    }

    public final void navigateHome() {
        // NEW_TASK together with CLEAR_TASK starts the home route in a fresh task, which removes
        // this page and the screens below it.
        ARouter.getInstance().build("/main/home")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .withString("from_page", TAG)
                .navigation(this, new NavCallback() {
                    @Override
                    public void onArrival(Postcard postcard) {
                    }
                });
    }

    public final void initTopButtons() {
        backButton = (TextView) findViewById(R.id.top_btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatsReporter.getInstance(getApplicationContext()).reportEvent("rp_k", "rp_uck");
                finish();
            }
        });

        homeButton = (TextView) findViewById(R.id.top_btn_home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatsReporter.getInstance(getApplicationContext()).reportEvent("rp_k", "rp_hck");
                navigateHome();
            }
        });
    }

    public final void initImage() {
        RequestManager request = Glide.with(this);
        // Skipping the memory cache makes Glide decode the file again rather than reuse an earlier
        // bitmap for the same URI.
        request.applyDefaultRequestOptions(new RequestOptions().
                skipMemoryCache(true));
        request.load(shareUri).into((ImageView) findViewById(R.id.rect_img));
        findViewById(R.id.save_img_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP reuses a FullScreenShareActivity that is already in the stack instead
                // of stacking another copy. The picture is passed as the intent data.
                Intent intent = new Intent(SingleCardResultActivity.this,
                        FullScreenShareActivity.class);
                intent.putExtra("from_result_page", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setData(shareUri);
                intent.putExtra("activity_enter", enterFrom);
                startActivity(intent);
                overridePendingTransition(R.anim.full_screen_share_fade_in, 0);

                //打点
                StatsReporter.getInstance(SingleCardResultActivity.this).reportEvent("rp_sck", "rp_scck");
            }
        });
    }

    public final void initShareItems() {
        // Three matches the three share_item views below, and the loop pairs view i with target i.
        int itemTotal = 3;
        shareTargets = loadShareTargets(itemTotal);
        shareItemViews = new ArrayList<View>();
        shareItemViews.add(findViewById(R.id.share_item_1));
        shareItemViews.add(findViewById(R.id.share_item_2));
        shareItemViews.add(findViewById(R.id.share_item_3));
        int count = shareItemViews.size();

        for (int i = 0; i < count; ++i) {
            View shareItem = shareItemViews.get(i);
            final ShareLauncher handler = shareTargets.get(i);
            ImageView itemImage = (ImageView) shareItem
                    .findViewById(R.id.share_table_icon);
            itemImage.setImageResource(handler.getShareMode());
            final int index = i;
            shareItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A full card or a lost network shows a toast and stops the share before any
                    // event is reported.
                    if (ImageFileUtilsCompat.isSdcardFull()) {
                        ToastUtils.showShortToastRes(R.string.sdcard_full_text);
                        return;
                    }
                    if (!CommonControl.isNetworkAvailable(SingleCardResultActivity.this)) {
                        ToastUtils.showShortToastRes(R.string.network_unavailable);
                        return;
                    }
                    try {
                        final ShareLauncher shareLauncher = shareTargets.get(index);
                        reportShareType(handler);
                        launchShare(shareLauncher, shareUri);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Returns null when ShareMenu gives null and the whole list when itemTotal is -1. Otherwise it
     * drops entries from the end: a list of 5 with itemTotal 3 loses indexes 4 and then 3, keeping
     * the first three.
     */
    public final List<ShareLauncher> loadShareTargets(final int itemTotal) {
        List<ShareLauncher> targetList = ShareMenu.buildShareList(this);
        if (targetList == null) {
            return null;
        } else {
            if (itemTotal == -1) {
                return targetList;
            }
            while (targetList.size() > itemTotal) {
                targetList.remove(targetList.size() - 1);
            }
            return targetList;
        }
    }

    public final void reportWatermarkState() {
        JSONObject data = new JSONObject();
        try {
            data.put("watermark", AppPrefs.isWatermarkAdded() ? "wm_sw_on" : "wm_sw_off");
            data.put("from", enterFrom);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatsReporter.getInstance(this).sendEvent("rcws_key", data);
    }

    public void initViews() {
        initTopButtons();
        initImage();
        initNoop();
        initShareItems();
    }

    public final void initNoop() {
    }

    public final void launchShare(ShareLauncher launcher, Uri uri) {

        // The extras use the keys SendShareActivity reads. No "ShareType" is set, and there that
        // extra defaults to 3, the type that needs "ShareURI". Request code 100 is the code
        // SendShareActivity maps to 101 or 102.
        final Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("samplecam://samplecam.example/lc_send_share"));
        final Bundle extras = new Bundle();
        if (uri != null) {
            extras.putString("ShareURI", uri.toString());
        }
        String shareUrl = this.shareUrl;
        // shareUrl is null in this class, so the key is added only if something sets the field.
        if (!TextUtils.isEmpty(shareUrl)) {
            extras.putString("shareUrl", shareUrl);
        }
        extras.putString("ShareText", shareText);
        extras.putBoolean("full_screen", true);
        extras.putInt("ShareID", launcher.getShareType());
        intent.putExtras(extras);
        startActivityForResult(intent, 100);
    }

    /**
     * Only the Facebook, Instagram and "more" launchers are reported. Any other launcher sends no
     * event.
     */
    public final void reportShareType(ShareLauncher current) {
        if (current instanceof FacebookShareHandler) {
            reportShareAction("fssp_fc");
        } else if (current instanceof InstagramShareHandler) {
            reportShareAction("fssp_ic");
        } else if (current instanceof MoreShare) {
            reportShareAction("fssp_mc");
        }
    }

    public void reportShareAction(String action) {
        JSONObject data = new JSONObject();
        try {
            data.put("action", action);
            data.put("rp_k", String.valueOf(getIntent().getIntExtra("activity_enter", 0)));
            data.put("watermark", AppPrefs.isWatermarkAdded() ? "wm_sw_on" : "wm_sw_off");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatsReporter.getInstance(this)
                .sendEvent("fssp_main", data);
    }

    /**
     * Posted one second after creation. Any failure while showing the dialog is caught and
     * ignored, so a failed show also skips recording the time and sending the event.
     */
    public Runnable rateRunnable = new Runnable() {
        @Override
        public void run() {
            if (canShowRate()) {
                if (rateDialog == null) {
                    rateDialog = new RateDialog(SingleCardResultActivity.this);
                }
                try {
                    rateDialog.show();
                    PromptPrefs.setResultRateDialogShownTime(System.currentTimeMillis());
                    JSONObject data = new JSONObject();
                    try {
                        data.put("rd_ac", "rd_ac_sh");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    StatsReporter.getInstance(SingleCardResultActivity.this).sendEvent("re_dg", data);
                } catch (Exception e) {
                }
            }
        }
    };

    public final boolean canShowRate() {
        // Every condition must hold: network available, the remote switch on, no earlier click,
        // the show count below the configured maximum, the interval elapsed, and no earlier
        // rating.
        return NetworkUtils.isNetworkAvailable(this) && PromptPrefs.isRcSwitchOn()
                && !AppPrefs.hasRcClicked()
                && AppPrefs.getRcShowCount() < PromptPrefs.getRcMaxShow()
                && isRateTimeReached() && !PromptPrefs.isRated()
                && !AppPrefs.hasRcClicked();
    }

    /** Return if is time to show RateDialog */
    public final boolean isRateTimeReached() {
        boolean isOrganic = AppPrefs.isOrganUserEffective();
        int interval = isOrganic ? PromptPrefs.getOrganicRateInterval() : PromptPrefs.getNoOrganicRateInterval();
        long timespan = System.currentTimeMillis() - PromptPrefs.getRateDialogShownTime();
        // The interval is in hours. For example, 24 becomes 24 × 3,600,000 = 86,400,000 ms, so the
        // dialog is allowed only once more than a day has passed since the stored shown time.
        return timespan > interval * 60 * 60 * 1000L;
    }

    public final void showGuideDialog() {
        if (!AppPrefs.isBigPicGuideEnabled()) {
            return;
        }

        guideShown = AppPrefs.isBigPicGuideShown();
        // The shown flag is saved right after the first display, so the guide appears only once
        // unless the preference is reset.
        if (!guideShown) {

            guideDialog = new BigPicGuideDialog(this, R.style.big_pic_guide_dialog);
            guideDialog.show();

            Window window = guideDialog.getWindow();
            window.setGravity(Gravity.TOP);
            WindowManager.LayoutParams lp = window.getAttributes();
            // The dialog window is anchored to the top and pushed down by 30% of the screen
            // height, for example 600 px on a 2000 px screen.
            lp.y = (int)(DisplayUtils.sScreenHeight * 0.3f);
            window.setAttributes(lp);

            AppPrefs.setBigPicGuideShown(true);

            StatsReporter.getInstance(this).reportShow("srgk", "srgs");


        } else {
            if (guideDialog != null) {
                guideDialog.dismiss();
                guideDialog = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Entry 6 runs the extra back handler before the default back action. Exceptions from
            // either are swallowed, and the back event is reported in every case.
            if (enterFrom == 6) {
                BackHandler.getInstance().handleBack(this);
            }
            super.onBackPressed();
        } catch (Exception e) {

        }
        StatsReporter.getInstance(this).reportEvent("rp_k", "rp_bck");
    }

}
