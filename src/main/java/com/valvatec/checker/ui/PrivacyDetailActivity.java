/*
 * Shows a privacy page in a WebView, loading the URL from the "pri_url" extra or a fixed fallback
 * page. The back button only finishes the screen.
 */
package com.valvatec.checker.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.selfie.beautycam.camera.makeup.R;

public class PrivacyDetailActivity extends Activity {

    public void onClickBack(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gdpr_activity_privacy_details);
        String url = getIntent().getStringExtra("pri_url");
        // isEmpty treats both a missing extra (null) and an empty string as absent.
        if (TextUtils.isEmpty(url)) {
            url = "http://page.example/app/privacy-policy.htm";
        }
        WebView wv = findViewById(R.id.wv_content);
        wv.loadUrl(url);
    }
}
