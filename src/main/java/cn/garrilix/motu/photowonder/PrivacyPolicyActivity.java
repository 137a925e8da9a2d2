/*
 * Shows the privacy policy in a WebView loaded from a fixed web address, with a back button that
 * finishes the activity and cleanup of the WebView on destroy.
 */
package cn.garrilix.motu.photowonder;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.selfie.beautycam.camera.makeup.R;

public class PrivacyPolicyActivity extends BaseActivity {

    public WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy_activity);
        initViews();
    }

    public final void initViews() {
        View mBackBtn = findViewById(R.id.top_btn_text);
        mBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebView = (WebView) findViewById(R.id.privacy_content);
        mWebView.loadUrl("http://page.example/privacy/privacy-policy.htm");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears the WebView down: drops history and cache and blanks the page. pauseTimers acts on
        // every WebView in the process, not only this one.
        if (mWebView != null) {
            mWebView.clearHistory();
            mWebView.clearCache(true);
            mWebView.loadUrl("about:blank"); // clear webview data
            mWebView.freeMemory();
            mWebView.pauseTimers();
            mWebView = null;
        }
    }

    @Override
    public String getPageName() {
        // Fixed page key returned through BaseActivity's getPageName.
        return "page_privacy";
    }
}
