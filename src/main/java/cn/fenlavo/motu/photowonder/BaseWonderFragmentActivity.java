/*
 * FragmentActivity base that initializes DesKeyStore on create and sends a "basc" event from
 * onPause with whole seconds since the last onResume. On destroy, an optional PageReporter
 * receives the fragment manager through onResult and then onDone. The page name is empty unless a
 * subclass overrides it.
 */
package cn.fenlavo.motu.photowonder;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.editor.DesKeyStore;
import app.editor.PageReporter;
import app.editor.StatsReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseWonderFragmentActivity extends FragmentActivity {
    public PageReporter pageReporter;
    public long pageStartTime = -1;

    public String getPageName() {
        return "";
    }

    /**
     * Does nothing while pageReporter is null; otherwise onResult always runs before onDone.
     */
    public void finishReporter() {
        if (pageReporter != null) {
            pageReporter.onResult(getSupportFragmentManager());
            pageReporter.onDone();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A StackOverflowError during key setup is printed and swallowed, so creation
            // continues.
            DesKeyStore.initKey(this);
        } catch (StackOverflowError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy() while the fragment manager is still attached.
        finishReporter();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            JSONObject json = new JSONObject();
            json.put("page", getPageName());
            json.put("page_sh_t", (System.currentTimeMillis() - pageStartTime) / 1000);

            StatsReporter.reportEvent(this, "basc", json);
        } catch (JSONException e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        pageStartTime = System.currentTimeMillis();

    }

}
