/*
 * Result screen that shows the saved image from the intent URI with back, home and share buttons.
 * It also builds a row of four buttons, each opening the editor on that URI in modes 1 to 4.
 * initViews sets the layout and must run before loadImage, which fills actionBar. A new intent to
 * a running instance clears the row and reloads, so the buttons are not duplicated.
 */
package com.zalratec.funface;

import com.selfie.beautycam.camera.makeup.R;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.editor.AppContext;
import cn.fenlavo.motu.photowonder.BaseWonderActivity;
import cn.garrilix.lib.utils.DisplayUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

/**
 * 结果展示页
 */
public class FFResultActivity extends BaseWonderActivity {
    public LinearLayout actionBar;
    public ImageView previewImage;

    public Uri sourceUri;

    //跳转页面
    public static void start(Activity activity, Uri uri, Bundle reportParams) {
        // Uses the same ext_rpt_bndl key that EmotionMakerActivity.start uses for its report
        // bundle.
        Intent intent = new Intent(activity, FFResultActivity.class);
        intent.setData(uri);
        if (reportParams != null) {
            intent.putExtra("ext_rpt_bndl", reportParams);
        }
        activity.startActivity(intent);
    }

    //添加操作按钮
    public final void addActionButton(int drawableResId, int stringResId, View.OnClickListener listener) {
        //布局结构
        LinearLayout buttonLayout = new LinearLayout(this);
        // Width 0 with weight 1 gives each button an equal share of actionBar, e.g. a quarter of
        // its width with the four from loadImage.
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        buttonLayout.setLayoutParams(layoutParams);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        buttonLayout.setGravity(Gravity.CENTER);

        ImageView icon = new ImageView(this);
        // 62 dp converted to pixels for a square icon, stretched to fill it by FIT_XY.
        int iconSize = DisplayUtils.dpToPx(62);
        ViewGroup.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        icon.setLayoutParams(iconParams);
        icon.setImageResource(drawableResId);
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        buttonLayout.addView(icon);

        TextView textView = new TextView(this);
        ViewGroup.LayoutParams textLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textLayoutParams);
        textView.setText(stringResId);
        textView.setTextColor(0xff293336);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        // Labels stay on one line and are cut with an ellipsis at the end.
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        buttonLayout.addView(textView);
        // The whole column, icon and label, takes the click.
        buttonLayout.setOnClickListener(listener);

        actionBar.addView(buttonLayout);
    }

    public final void initViews() {
        // The content view is set here rather than in onCreate, so initViews must run before any
        // findViewById.
        setContentView(R.layout.activity_ff_result);

        actionBar = (LinearLayout) findViewById(R.id.ff_result_actions);

        View backButton = findViewById(R.id.ff_result_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportAction("se_up");
                finish();
            }
        });

        View homeButton = findViewById(R.id.ff_result_home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportAction("se_hm");
                AppContext.goHome(FFResultActivity.this);
            }
        });

        //分享按钮点击区域
        View shareButton = findViewById(R.id.ff_result_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportAction("se_shr");
                // Shares the URI stored by the latest loadImage.
                AppContext.shareImage(sourceUri, FFResultActivity.this);
            }
        });

        previewImage = (ImageView) findViewById(R.id.ff_result_image);
    }

    public final void loadImage(Intent intent) {
        // Stores the URI for sharing and the mode buttons. Each call adds four more buttons to
        // actionBar, so callers clear it first on every load after the first.
        sourceUri = intent.getData();
        RequestBuilder<Bitmap> imageRequest = Glide.with(this).asBitmap();
        imageRequest.load(sourceUri);
        imageRequest.into(previewImage);
        addActionButton(R.drawable.ic_result_mode_1, R.string.result_mode_1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContext.openEditor(FFResultActivity.this, sourceUri, 1);
            }
        });
        addActionButton(R.drawable.ic_result_mode_2, R.string.result_mode_2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContext.openEditor(FFResultActivity.this, sourceUri, 2);
            }
        });
        addActionButton(R.drawable.ic_result_mode_3, R.string.result_mode_3, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContext.openEditor(FFResultActivity.this, sourceUri, 3);
            }
        });
        addActionButton(R.drawable.ic_result_mode_4, R.string.result_mode_4, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContext.openEditor(FFResultActivity.this, sourceUri, 4);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        loadImage(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent makes getIntent return the new intent afterwards.
        setIntent(intent);
        // Without clearing, a second loadImage would leave eight buttons instead of four.
        actionBar.removeAllViews();
        loadImage(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // reportPageExit runs on every resume, including the first.
        reportPageExit();
    }

    @Override
    public String getPageName() {
        return "se_ff_rslt_sh";
    }
}
