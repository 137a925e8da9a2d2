/*
 * Base store screen that hides the action bar, keeps the caller's "frm" referrer and logs
 * page-resume and page-pause events tagged with the subclass's getPageTag. onResume stamps
 * startTime and onPause reports the time since then. Subclasses may add fields to either event
 * through getResumeExtras and getPauseExtras, which copyFields merges in.
 */
package com.teldato.resstore.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Iterator;

import app.editor.EventTracker;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity {

    public long startTime = -1;
    /**
     * Kept as the default when the launching intent has no "frm" extra.
     */
    public String referrer = "rs_pg_unk";

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }
        readReferrer();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readReferrer();
    }

    public final void readReferrer() {
        String ref = getIntent().getStringExtra("frm");
        if (ref != null) {
            referrer = ref;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stamped before the empty-tag check so the pause event still gets a duration.
        startTime = System.currentTimeMillis();
        String tag = getPageTag();
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("pgtg", getPageTag());
            params.put("frm", referrer);
            copyFields(params, getResumeExtras());
        } catch (JSONException e) {
        }
        EventTracker.log(this, "rs_pg_rm", params);
    }

    @Override
    public void onPause() {
        super.onPause();
        long timeStamp = System.currentTimeMillis();
        try {
            JSONObject params = new JSONObject();
            params.put("pgtg", getPageTag());
            params.put("frm", referrer);
            // Time on screen since the last resume, e.g. resumed at 10000 ms and paused at 13500
            // ms gives 3500.
            params.put("st", System.currentTimeMillis() - startTime);
            copyFields(params, getPauseExtras());
            EventTracker.log(this, "rs_pg_ps", params);
        } catch (JSONException e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sent after the default back handling; a subclass that overrides onBackPressed without
        // calling super, such as the store home screen, sends no rs_bck event.
        EventTracker.EventBuilder builder = EventTracker.builder();
        builder.put("pgtg", getPageTag());
        builder.put("cltg", "rs_bck");
        builder.sendClick(this);
    }

    public JSONObject getResumeExtras() throws JSONException {
        return null;
    }

    public JSONObject getPauseExtras() throws JSONException {
        return null;
    }

    public abstract String getPageTag();

    /**
     * Copies every key of src into target, replacing target values under the same key; a null src
     * leaves target unchanged.
     */
    public final void copyFields(JSONObject target, JSONObject src) throws JSONException {
        if (src == null) {
            return;
        }
        Iterator<String> keys = src.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = src.get(key);
            target.put(key, value);
        }
    }
}
