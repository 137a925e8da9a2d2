/*
 * Shows a URL passed in the launching intent in a WebView under a title bar. start packs the url
 * and title as extras, and onCreate reads them back, sets the title and configures the WebView
 * before loading. Back presses step through the page history before leaving the screen.
 */
package cn.garrilix.motu.photowonder;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.selfie.beautycam.camera.makeup.R;

import app.editor.ResultCallback;
import app.editor.TitleBar;

public class WebViewActivity extends BaseActivity {

    public WebView webView;
    public String url;

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // onCreate reads both extras back under these same keys.
        intent.putExtra("url_tag", url);
        intent.putExtra("url_title", title);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        TitleBar titleBar = TitleBar.create(this, R.id.titlebar);
        // Default title, replaced below only by a title extra that is non-null and non-empty.
        titleBar.setTitleResource(R.string.about_privacy_statement);
        titleBar.setNavListener(new ResultCallback() {
            @Override
            public void onResult() {
                onBackPressed();
            }
        });

        webView = (WebView) findViewById(R.id.web_view);
        url = getIntent().getStringExtra("url_tag");
        String title = getIntent().getStringExtra("url_title");
        if (title != null && !title.isEmpty()) {
            titleBar.setTitleText(title);
        }
        initWebView();
    }

    public final void initWebView() {
        webView.setVerticalScrollbarOverlay(true);
        // Below KitKat, removes the JavaScript interfaces older system WebViews register by
        // themselves.
        if (webView != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            webView.getSettings().setSavePassword(false);
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setSupportZoom(false);
        // LOAD_NO_CACHE fetches every resource from the network instead of the cache; form data
        // and passwords are not saved.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(url);
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the WebView has history, back goes to the previous page; only with none left does
        // the key reach the default handling, which closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
