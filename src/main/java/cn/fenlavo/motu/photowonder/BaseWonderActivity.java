/*
 * Carries analytics context from the launching intent and sends page-show, dwell-time, back and
 * exit events through StatsReporter. onCreate and onNewIntent read the "from_page" string and the
 * "ext_rpt_bndl" bundle into fields. onResume records pageStartTime and sends "page_show", and
 * onPause sends "basc" with the seconds elapsed since then. Each event carries the page name or
 * builder page plus fromPage, and then every entry of reportBundle, so extras a caller puts in
 * that bundle travel with every report from this screen.
 */
package cn.fenlavo.motu.photowonder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.editor.StatsReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseWonderActivity extends Activity {
    /**
     * Holds the "from_page" extra, or null when the intent lacks it; it is refreshed on each new
     * intent.
     */
    public String fromPage;
    public Bundle reportBundle;
    /**
     * -1 until the first onResume stamps the wall-clock time in milliseconds.
     */
    public long pageStartTime = -1;

    public boolean resumed = false;

    /**
     * Seeds the builder with fromPage and a fixed "sbs" flag, then copies each reportBundle entry
     * in key-set order; a null bundle adds nothing.
     */
    public StatsReporter.EventBuilder newReportBuilder() {
        StatsReporter.EventBuilder builder = StatsReporter.newEventBuilder();
        builder.setFrom(fromPage);
        builder.put("sbs", true);
        if (reportBundle != null) {
            for(String key : reportBundle.keySet()) {
                builder.put(key, reportBundle.get(key));
            }
        }

        return builder;
    }

    /**
     * Defaults to the runtime subclass's simple name; onResume sends no "page_show" when this
     * returns an empty string.
     */
    public String getPageName() {
        return getClass().getSimpleName();
    }

    public void reportAction(String action) {
        StatsReporter.EventBuilder builder = newReportBuilder();
        builder.setAction(action);
        builder.send(this, getPageName());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sent after super.onBackPressed(), so the activity has usually begun finishing when the
        // event goes out.
        reportAction("se_bck");
    }

    public void reportPageExit() {
        // Uses the same builder as reportAction, but marks the event as a page exit instead of
        // naming an action.
        StatsReporter.EventBuilder builder = newReportBuilder();
        builder.setPageExit();
        builder.send(this, getPageName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        fromPage = intent.getStringExtra("from_page");
        reportBundle = intent.getBundleExtra("ext_rpt_bndl");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the fields change; getIntent() still returns the first intent because setIntent is
        // not called here.
        fromPage = intent.getStringExtra("from_page");
        reportBundle = intent.getBundleExtra("ext_rpt_bndl");
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;

        try {
            JSONObject json = new JSONObject();
            json.put("page", getPageName());
            // Integer division truncates to whole seconds, e.g. resumed at 10000 ms and paused at
            // 12900 ms gives 2.
            json.put("page_sh_t", (System.currentTimeMillis() - pageStartTime) / 1000);
            json.put("from", fromPage);
            if (reportBundle != null) {
                for(String key : reportBundle.keySet()) {
                    json.put(key, reportBundle.get(key));
                }
            }

            // A JSONException from any put skips this send entirely, because the catch below is
            // empty.
            StatsReporter.reportEvent(this,"basc", json);
        } catch (JSONException e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        // Stamped before the empty-name check, so dwell time in onPause is measured even when
        // "page_show" is skipped.
        pageStartTime = System.currentTimeMillis();
        if(TextUtils.isEmpty(getPageName())){
            return ;
        }
        JSONObject jo = new JSONObject();

        try {
            jo.put("page", getPageName());
            jo.put("from", fromPage);
            if (reportBundle != null) {
                for(String key : reportBundle.keySet()) {
                    jo.put(key, reportBundle.get(key));
                }
            }
        } catch (JSONException e) {
        }
        // Sent outside the try, so a JSONException still sends whatever fields were added before
        // the failure.
        StatsReporter.reportEvent(this, "page_show", jo);
    }
}
