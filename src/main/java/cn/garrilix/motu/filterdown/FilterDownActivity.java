/*
 * Shows a simulated filter download screen. A progress bar and percentage label climb from 0 to
 * 100 over eight seconds, then the progress area fades out while a download button fades in and
 * slides up. Each step reports an analytics event: the entry source, the page show, the button
 * appearing, and each close or download click. The "from" intent extra chosen in onCreate is kept
 * in fromSource and used again when the download button is tapped.
 */
package cn.garrilix.motu.filterdown;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.editor.CameraFilterManager;
import app.editor.PermissionLauncher;
import app.editor.StatsReporter;

import cn.garrilix.lib.SettingUtil;
import cn.garrilix.motu.photowonder.MainApplication;

import com.selfie.beautycam.camera.makeup.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterDownActivity extends Activity implements View.OnClickListener {
    public ValueAnimator progressAnimator;
    public ProgressBar progressBar;
    public TextView loadingText;
    public TextView downloadButton;
    public RelativeLayout progressContent;
    /**
     * Target top margin in pixels that the download button slides to, read from resources in
     * initViews.
     */
    public int downloadButtonMarginTop;
    /**
     * Becomes true only when the progress animation ends while the activity is not finishing; the
     * close event reports it.
     */
    public boolean downloaded = false;
    /**
     * Entry source from the launching intent's "from" extra, default 0; onNewIntent does not
     * change it.
     */
    public int fromSource;

    /**
     * Looks up the views and attaches this activity as click listener for the close and download
     * buttons.
     */
    public final void initViews() {
        int width = getResources().getDimensionPixelSize(R.dimen.ad_content_width);
        downloadButtonMarginTop = getResources().getDimensionPixelSize(R.dimen.filter_download_bt_margintop);
        LinearLayout adView = (LinearLayout) findViewById(R.id.ad_container_adview);
        LinearLayout container = (LinearLayout) findViewById(R.id.ad_container);
        progressContent = (RelativeLayout) findViewById(R.id.progress_content);
        findViewById(R.id.close_button).setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        loadingText = (TextView) findViewById(R.id.loading_process);
        downloadButton = (TextView) findViewById(R.id.bt_filter_download);
        downloadButton.setOnClickListener(this);
        ImageView adBackgroundView = (ImageView) findViewById(R.id.ad_background_default);
        // Runs last because the progress update listener writes to loadingText and progressBar,
        // which must already be assigned.
        startProgressAnimation();
    }

    /**
     * Maps sources 0 to 4 to one event type each; any other value leaves type null.
     */
    public final void reportEntrySource(int from) {
        String type = null;
        switch (from) {
            case 0:
                type = "f_one_nc";
                break;
            case 1:
                type = "f_two_nc";
                break;
            case 2:
                type = "f_three_nc";
                break;
            case 3:
                type = "f_four_nc";
                break;
            case 4:
                type = "f_five_nc";
                break;
        }
        // Unknown sources send no event at all.
        if (type != null) {
            StatsReporter.getInstance(MainApplication.getAppInstance()).reportEvent("n_c", type);
        }
    }

    /**
     * Drives the fake download: linear 0 to 100 over 8000 ms, so the label reaches 50% after about
     * 4 seconds.
     */
    public final void startProgressAnimation() {
        progressAnimator = ValueAnimator.ofInt(0, 100);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.setDuration(8000);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Reads the current integer value, so label text and bar progress always show the
                // same number.
                int value = (Integer) progressAnimator.getAnimatedValue();
                loadingText.setText(value + "%");
                progressBar.setProgress(value);
            }
        });
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Skips the reveal if the user already closed the screen, which also leaves
                // downloaded false.
                if (!isFinishing()) {
                    downloaded = true;
                    animateDownloadButtonIn();
                }
            }
        });
        progressAnimator.start();
    }

    /**
     * Fades the button in and the progress area out while moving the button's top margin from its
     * layout value to downloadButtonMarginTop.
     */
    public final void animateDownloadButtonIn() {
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) downloadButton.getLayoutParams();
        final int top = layoutParams.topMargin;
        // With a layout margin of 300 px and a target of 100 px, delta is 200, so at fraction 0.5
        // the margin is 300 - 100 = 200 px and at 1.0 it is 100 px.
        final int delta = top - downloadButtonMarginTop;
        final ValueAnimator progressContentAnimator = ValueAnimator.ofFloat(0, 1);
        progressContentAnimator.setDuration(500);
        progressContentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = progressContentAnimator.getAnimatedFraction();
                downloadButton.setAlpha(value);
                progressContent.setAlpha(1 - value);
                layoutParams.topMargin = top - (int)(value * delta);
                // The margin change only takes effect once the params are set on the view again.
                downloadButton.setLayoutParams(layoutParams);
            }
        });
        // Waits 500 ms before the 500 ms animation, so the whole reveal takes one second after
        // progress ends.
        progressContentAnimator.setStartDelay(500);
        progressContentAnimator.start();
        JSONObject eventArgs = new JSONObject();
        try {
            eventArgs.put("action", "show");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatsReporter.getInstance(this).sendEventObject("filter_dl_btn", eventArgs);
    }

    @Override
    public void onClick(View v) {
        // finish() comes before the event is sent, but the rest of the method still runs, so the
        // close event is reported either way.
        if (v.getId() == R.id.close_button) {
            finish();
            JSONObject eventArgs = new JSONObject();
            try {
                eventArgs.put("downloaded", downloaded);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StatsReporter.getInstance(this).sendEventObject("filter_dl_close_click", eventArgs);
        } else if (v.getId() == R.id.bt_filter_download) {
            // Records the entry source kept from onCreate.
            CameraFilterManager.getInstance().recordFilterUse(fromSource);
            // Filter camera support needs the config string to equal "true" in any letter case and
            // an API level of at least FROYO.
            boolean isFilterSupport = getString(R.string.conf_is_open_filter_camera).equalsIgnoreCase("true") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
            if (isFilterSupport && SettingUtil.getCameraType() == SettingUtil.CAMERA_TYPE_PW) {
                // The camera is launched only when both filter support and the camera type check
                // pass; otherwise the screen just closes.
                PermissionLauncher.startNoExtras((Activity)v.getContext(), false);
            }

            finish();
            JSONObject eventArgs = new JSONObject();
            try {
                eventArgs.put("action", "click");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StatsReporter.getInstance(this).sendEventObject("filter_dl_btn", eventArgs);
        }
    }

    /**
     * Left empty so the Back key does not finish the activity; only the two buttons call finish().
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_down_activity);
        // A missing extra reads as source 0.
        fromSource = this.getIntent().getIntExtra("from", 0);
        reportEntrySource(fromSource);
        initViews();
        JSONObject eventArgs = new JSONObject();
        try {
            // The slot is reported one-based, so slot 0 is sent as 1.
            eventArgs.put("from", CameraFilterManager.getInstance().getSlot() + 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatsReporter.getInstance(this).sendEventObject("filter_dl_page_show", eventArgs);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only reports the new source; the progress animation and fromSource stay as they were.
        Integer from = intent.getIntExtra("from", 0);
        reportEntrySource(from);
        super.onNewIntent(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
