/*
 * Base for the app's screens, giving each subclass a page name and reporting page visits: resuming
 * calls ResumeReporter, records the start time and sends "page_show", and pausing sends "basc"
 * with the seconds on screen.
 */
package cn.garrilix.motu.photowonder;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.editor.ResumeReporter;
import app.editor.StatsReporter;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends FragmentActivity {

    public abstract String getPageName();

    /**
     * Returns the "from_page" extra, or null when there is no intent or no such extra.
     */
    public String getFromPage() {
        Intent intent = getIntent();
        if (intent != null) {
            return intent.getStringExtra("from_page");
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        ResumeReporter.report(MainApplication.getAppInstance(), 0);
        // Stored before the page-name check, so onPause always has a start time even for screens
        // that skip "page_show".
        pageStartTime = System.currentTimeMillis();
        if (TextUtils.isEmpty(getPageName())) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", getPageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatsReporter.getInstance(this).sendEvent("page_show", jsonObject);
    }

    /**
     * Stays -1 until the first onResume.
     */
    public long pageStartTime = -1;

    @Override
    public void onPause() {
        super.onPause();
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("page", getPageName());
            // Integer division gives whole seconds: 2500 ms on screen reports 2.
            jobj.put("page_sh_t", (System.currentTimeMillis() - pageStartTime) / 1000);
            StatsReporter.getInstance(this).sendEventObject("basc", jobj);
        } catch (JSONException ignored) {
        }
    }
}
