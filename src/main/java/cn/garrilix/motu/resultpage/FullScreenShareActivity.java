/*
 * Shows a saved image full screen with a button that leads to a next step chosen by the entry
 * code. onCreate reads the image URI and the entry code before setupViews, because the image load,
 * the button label and the button target all depend on them. It then offers the watermark guide
 * once. User actions and page visibility are reported through reportEvent, which wraps an action
 * name in a JSON event.
 */
package cn.garrilix.motu.resultpage;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrilix.camera.WaterMarkGuideDialog;
import cn.garrilix.gpucamera.ActivityGPUCamera;
import cn.garrilix.motu.collage.ImagePickerActivity;
import cn.garrilix.motu.photowonder.BaseActivity;

import com.selfie.beautycam.camera.makeup.R;

import app.editor.AppPrefs;
import app.editor.PermissionLauncher;
import app.editor.StatsReporter;

import org.json.JSONException;
import org.json.JSONObject;
import cn.garrilix.lib.utils.DisplayUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

public class FullScreenShareActivity extends BaseActivity {

    public Uri shareUri = null;
    /**
     * Entry code from the activity_enter extra, default 1; it selects both the button label and
     * where the button leads.
     */
    public int enterFrom;
    public WaterMarkGuideDialog waterMarkDialog;
    public ImageView saveImageView;
    /**
     * Copy of the stored guide-shown flag, read in onCreate; when it is already true the guide is
     * not offered again.
     */
    public boolean guideShown = false;

    @Override
    public String getPageName() {
        return "page_result_preview";
    }

    public final void readEnterFrom() {
        final Intent intent = this.getIntent();
        enterFrom = intent.getIntExtra("activity_enter", 1);
    }

    public final void setupViews() {
        setContentView(R.layout.full_screen_share_layout);
        // Tapping the image area closes the page, so the overridden finish() also plays the
        // fade-out transition.
        findViewById(R.id.save_img_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FullScreenShareActivity.this.reportEvent("fssp_pc");
                finish();
            }
        });

        saveImageView = (ImageView) findViewById(R.id.save_img);
        final RequestManager imageRequest = Glide.with(this);
        // Skipping the memory cache makes each load read the image behind the URI again rather
        // than reuse a cached bitmap for that URI.
        final RequestOptions imageOptions = new RequestOptions().skipMemoryCache(true);
        imageRequest.applyDefaultRequestOptions(imageOptions);
        imageRequest.load(shareUri).into(saveImageView);

        TextView nextActionView = (TextView) findViewById(R.id.ad_action_btn);
        nextActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // Codes 1 and 6 open an image picker, and 2 and 4 open the camera with different
                // extra_from values. Code 3 starts PermissionLauncher instead of building an
                // intent. Any other code leaves intent null, so nothing starts and no click event
                // is sent.
                switch (enterFrom) {
                    case 1:
                        intent = new Intent(FullScreenShareActivity.this,
                                cn.garrilix.motu.imagepicker.ImagePickerActivity.class);
                        intent.putExtra("is_from", "from_share");
                        intent.putExtra("extr_nx_act_bndl", new Bundle());
                        break;
                    case 2:
                        intent = new Intent(FullScreenShareActivity.this, ActivityGPUCamera.class);
                        intent.putExtra("extra_from", 4);
                        break;
                    case 6:
                        intent = new Intent(FullScreenShareActivity.this, ImagePickerActivity.class);
                        intent.putExtra("is_from", "from_share");
                        break;
                    case 4:
                        intent = new Intent(FullScreenShareActivity.this, ActivityGPUCamera.class);
                        intent.putExtra("extra_from", 7);
                        break;
                    case 3:
                        PermissionLauncher.startNoExtras((Activity) v.getContext(), true);
                        break;
                    default:
                        break;
                }
                // Only the intent-based targets get CLEAR_TOP and the fssp_cc report; code 3
                // reports nothing here.
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    FullScreenShareActivity.this.startActivity(intent);

                    FullScreenShareActivity.this.reportEvent("fssp_cc");
                }
            }
        });

        // Codes without a case here, including 4, keep the label set in the layout.
        switch (enterFrom) {
            case 1:
                nextActionView.setText(R.string.resultpage_continue_edit);
                break;
            case 2:
                nextActionView.setText(R.string.resultpage_continue_take);
                break;
            case 6:
                nextActionView.setText(R.string.collage_resultpage_continue);
                break;
            case 3:
                nextActionView.setText(R.string.resultpage_continue_makeup);
                break;
            default:
                break;
        }
    }

    /**
     * If put fails, the exception is only printed and the event is still sent without the action.
     */
    public void reportEvent(String action) {
        JSONObject event = new JSONObject();
        try {
            event.put("action", action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatsReporter.getInstance(this).sendEvent("fssp_main", event);
    }

    public final void showWaterMarkGuide() {
        // Needs both the guide preference enabled and a watermark added. The shown flag is set
        // right after display, so later onCreate calls skip the guide.
        if (AppPrefs.isWaterMarkGuideEnabled() && AppPrefs.isWatermarkAdded()) {
            waterMarkDialog = new WaterMarkGuideDialog(this, R.style.big_pic_guide_dialog);
            waterMarkDialog.show();
            // The window is adjusted after show(): it is centred vertically and shifted down by
            // the watermark_top_margin dimension.
            Window window = waterMarkDialog.getWindow();
            window.setGravity(Gravity.CENTER_VERTICAL);
            WindowManager.LayoutParams lp = window.getAttributes();

            final Resources res = getResources();
            float marginTop = res.getDimension(R.dimen.watermark_top_margin);
            int scaledMarginTopPixels = DisplayUtils.dpToPx(marginTop);
            lp.y = scaledMarginTopPixels;

            window.setAttributes(lp);

            AppPrefs.setWaterMarkGuideShown(true);
            StatsReporter.getInstance(this).reportShow("wmgk", "wmgs");
        }
    }

    @Override
    public void finish() {
        // Every finish path, including the image tap, uses no enter animation and fades this page
        // out.
        super.finish();
        overridePendingTransition(0, R.anim.full_screen_share_fade_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reported after super, so the back event is sent even though the page is already
        // finishing.
        reportEvent("fssp_bc");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.shareUri = this.getIntent().getData();
        readEnterFrom();
        setupViews();
        guideShown = AppPrefs.isWaterMarkGuideShown();
        if (!guideShown) {
            showWaterMarkGuide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sent on every start, so returning to this page from another activity reports another
        // showing.
        reportEvent("fssp_sh");
    }
}
