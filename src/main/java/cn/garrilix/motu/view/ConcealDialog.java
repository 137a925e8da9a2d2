/*
 * A consent dialog shown over an activity that cannot be dismissed casually. It shows the terms
 * text with the app name filled in, two underlined links that open the user agreement and the
 * privacy policy in WebViewActivity, and approve and decline buttons. Approving stores the
 * confirmation in GlobalConfig and closes the dialog. Declining, or pressing back twice within two
 * seconds, finishes the host activity.
 */
package cn.garrilix.motu.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrilix.motu.photowonder.WebViewActivity;

import com.selfie.beautycam.camera.makeup.R;

import app.editor.GlobalConfig;

public class ConcealDialog extends Dialog implements View.OnClickListener {
    public long lastBackPressTime = -1;
    public Activity activity;

    public ConcealDialog(Context context) {
        super(context, R.style.DialogTheme);
        // The context must be an Activity or this cast throws. The activity is kept for finishing,
        // for resources and for opening the web pages.
        this.activity = (Activity) context;
    }

    /**
     * Must run after setContentView in onCreate, because every findViewById here depends on that
     * layout.
     */
    public final void initViews() {

        findViewById(R.id.welcome_btn_not_approve).setOnClickListener(this);
        findViewById(R.id.welcome_btn_approve).setOnClickListener(this);
        TextView conceal = (TextView) findViewById(R.id.welcome_conceal_text);
        // The localized format string is filled in with the app name.
        conceal.setText(String.format(activity.getResources().getString(R.string.welcome_conceal_text),
                activity.getResources().getString(R.string.app_name)));

        TextView userAgreement = (TextView) findViewById(R.id.welcome_user_xy);
        //设置下划线
        userAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        userAgreement.setOnClickListener(this);

        TextView privacyPolicy = (TextView) findViewById(R.id.welcome_user_zc);
        //设置下划线
        privacyPolicy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicy.setOnClickListener(this);
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // lastBackPressTime starts at -1, so the first press always takes the else branch. A
        // second press 1500 ms later finishes the activity, while one 2500 ms later only re-arms
        // the timer and shows the toast again. The dialog itself is never dismissed here.
        if (now - lastBackPressTime < 2000) {
            activity.finish();
        } else {
            lastBackPressTime = now;
            Toast.makeText(activity.getApplicationContext(), "再次点击退出应用", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.welcome_btn_not_approve:
                // Decline reuses the back-press logic, so leaving takes two taps within two
                // seconds.
                onBackPressed();
                break;
            case R.id.welcome_btn_approve:
                // The confirmation is saved before the dialog is dismissed.
                GlobalConfig.getInstance(activity.getApplicationContext()).setConcealConfirmed(true);
                dismiss();
                break;
            case R.id.welcome_user_xy:
                WebViewActivity.start(activity, "http://page.example/app/installation-agreement.htm",
                        activity.getResources().getString(R.string.user_agreement));
                break;
            case R.id.welcome_user_zc:
                WebViewActivity.start(activity, "http://page.example/app/privacy-policy.htm",
                        activity.getResources().getString(R.string.privacy_policy));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Together with onBackPressed not calling super, the dialog cannot be closed by tapping
        // outside or pressing back; only the approve button dismisses it.
        setCanceledOnTouchOutside(false);
        initViews();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
