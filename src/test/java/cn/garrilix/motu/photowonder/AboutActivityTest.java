package cn.garrilix.motu.photowonder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.selfie.beautycam.camera.makeup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.editor.PrivacySdkHelper;

/**
 * The about page, the pages its links open, and the privacy policy page.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersionAndOpensEachLinkInAWebPage() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        int[] links = {R.id.privacy_statement, R.id.privacy_sdk, R.id.user_agreement};
        String[] urls = {"http://pages.example/legal/privacy-policy.htm", PrivacySdkHelper.SDK_LIST_URL,
                "http://pages.example/legal/installation-agreement.htm"};
        String[] titles = {"Privacy policy", "Third-party SDK list", "User agreement"};
        for (int i = 0; i < links.length; i++) {
            about.findViewById(links[i]).performClick();
            Intent next = shadowOf(about).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());

            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
            assertEquals(urls[i], shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.title)).getText().toString());
        }
    }

    @Test
    public void privacyPolicyPageLoadsThePolicy() {
        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        assertEquals("http://page.example/privacy/privacy-policy.htm",
                shadowOf((WebView) page.findViewById(R.id.privacy_content)).getLastLoadedUrl());
        page.findViewById(R.id.top_btn_text).performClick();
        assertTrue(page.isFinishing());
    }
}
