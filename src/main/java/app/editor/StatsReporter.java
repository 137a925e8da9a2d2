/*
 * Collects analytics calls as JSON events or key/value pairs and forwards each one to
 * ConfigFetcher, using the MainApplication instance as the context. The singleton has no state, so
 * getInstance only gives a handle. The instance methods build a payload and send it, while the
 * static helpers first gather install, referrer, Play services and input-method data. EventBuilder
 * collects the pairs for one event before sending.
 */
package app.editor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import cn.garrilix.motu.photowonder.MainApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsReporter {
    public static StatsReporter instance;

    public StatsReporter(Context context) {
    }

    /**
     * The Context only matters on first creation, and the constructor does not use it.
     */
    public static StatsReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (StatsReporter.class) {
                if (instance == null) {
                    instance = new StatsReporter(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * r_t_d is milliseconds since first install. Example: now 1,000,000 and install 400,000 give
     * 600,000. If the package lookup fails, install stays -1 and r_t_d becomes now + 1.
     */
    public static void reportInstallReferrer(final Context context, String referrer) {
        PackageManager pkgMgr = context.getPackageManager();
        long now = System.currentTimeMillis();
        long install = -1L;
        try {
            install = pkgMgr.getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        JSONObject json = new JSONObject();
        try {
            json.put("r", referrer);
            json.put("r_t", now);
            json.put("r_t_d", now - install);
            StatsReporter.getInstance(context).sendEvent("install_referrer", json);
        } catch (JSONException ignored) {
        }
    }

    public static void reportInstallInfo(final Context appContext) {
        String referrer = AppPrefs.getReportCode();
        long currentTime = System.currentTimeMillis();

        long installTime = AppPrefs.getInstallTime();
        // The wait is a fixed 67,000 ms when no referrer code is stored and the app was installed
        // less than 67 s ago; otherwise it is 0. Example: installed 10 s ago without a referrer
        // waits 67 s; installed 70 s ago runs at once.
        int delayTime = 0;
        if (!TextUtils.isEmpty(referrer)) {
            delayTime = 0;
        } else if (currentTime - installTime < 67 * 1000) {
            delayTime = 67 * 1000;
        }

        ConfigFetcher.runDelayed(new Runnable() {
            @Override
            public void run() {
                int reportCount = AppPrefs.getDeepLinkReportCount();
                // A stored count above 3 skips the report. The count is set to 4 after one
                // attempt, even if building the JSON failed, so later calls skip.
                if (reportCount > 3) return;

                JSONObject json;
                String sign = SignatureUtils.getAppSignatureKey(appContext);

                if (sign == null) {
                    sign = "";
                }

                String deepLinkString = AppPrefs.getDeepLinkString();

                // Read again after the delay, so a code stored during the wait is included.
                String reportRef = AppPrefs.getReportCode();
                try {
                    json = new JSONObject();
                    json.put("install_time", installTime);
                    json.put("sign", sign);
                    json.put("lc", ConfigFetcher.getChannel(appContext));
                    json.put("referrer", reportRef == null ? "" : reportRef);
                    json.put("deep_link", deepLinkString);
                    json.put("deep_link_time", AppPrefs.getDeepLinkTime());
                    json.put("deep_link_retry", reportCount);
                    json.put("aid", Settings.Secure.getString(appContext.getContentResolver(), "android_id"));
                    json.put("gaid", "");

                    String pkg = PackageUtils.getInstallerPackage(appContext, appContext.getPackageName());
                    json.put("installer", pkg != null ? pkg : "");

                    StatsReporter.getInstance(appContext).sendEvent("install_info", json);
                } catch (JSONException ignored) {
                }
                AppPrefs.setDeepLinkReportCount(4);
            }
        }, delayTime);
    }

    /**
     * The once-only flag is set before any work, so a later failure still prevents a retry. Sends
     * gms_vn with the com.google.android.gms version name, or "n" when it is missing or empty, and
     * then sends dim_t.
     */
    public static void reportGmsVersion(Context context) {
        if (AppPrefs.isReportedOnce()) return;

        AppPrefs.setReportedOnce();
        try {
            PackageManager packageManager = context.getPackageManager();

            String gmsVerName = null;
            try {
                gmsVerName = packageManager.getPackageInfo("com.google.android.gms", 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            JSONObject gmsObj = new JSONObject();
            try {
                gmsObj.put("vn", TextUtils.isEmpty(gmsVerName) ? "n" : gmsVerName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getInstance(context).sendEvent("gms_vn", gmsObj);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String currIm = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
            // The default input method ID has the form package/class, so the text before the first
            // slash is the package. A null setting throws a NullPointerException, which the catch
            // absorbs, and no event is sent.
            String pkgName = currIm.split("/")[0];
            if (!TextUtils.isEmpty(pkgName)) {
                JSONObject imeObj = new JSONObject();
                imeObj.put("pkg", pkgName);
                getInstance(context).sendEvent("dim_t", imeObj);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static StatsReporter.EventBuilder newEventBuilder(Context context) {
        return new EventBuilder(context);
    }

    public static StatsReporter.EventBuilder newEventBuilder() {
        return new EventBuilder(MainApplication.getAppInstance());
    }

    public static void reportEvent(Context context, String event, JSONObject object) {
        getInstance(context).sendEvent(event, object);
    }

    /**
     * Accepts 1 to 6 and throws IllegalArgumentException otherwise. Each level records counter
     * actN under class, and only level 1 also flushes right away.
     */
    public void reportActiveLevel(int level) {
        if (level < 1 || level > 6) {
            throw new IllegalArgumentException("Invalid active level (" + level + ")");
        }

        switch (level) {
            case 1:
                reportCounter("class", "act1", 1);
                flushStats();
                break;
            case 2:
                reportCounter("class", "act2", 1);
                break;
            case 3:
                reportCounter("class", "act3", 1);
                break;
            case 4:
                reportCounter("class", "act4", 1);
                break;
            case 5:
                reportCounter("class", "act5", 1);
                break;
            case 6:
                reportCounter("class", "act6", 1);
                break;
        }
    }

    public void sendPendingEvents() {
        ConfigFetcher.sendPending(MainApplication.getAppInstance());
    }

    /**
     * Sends gdpr_csrc with act "cl". reportShare uses the same event name with act "sh", so the
     * act field tells the two apart.
     */
    public void reportGdprConsent(Context context, String pgt, String type) {
        try {
            JSONObject json = new JSONObject();
            json.put("pgt", pgt);
            json.put("vt", type);
            json.put("act", "cl");
            sendEvent("gdpr_csrc", json);
        } catch (JSONException e) {
        }
    }

    public void reportClick(String activity, String module) {
        try {
            JSONObject object = new JSONObject();
            object.put("action", "click");
            object.put("module", module);
            sendEventObject(activity, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the pair, then sends it as a plain value through reportValue, not as JSON.
     */
    public void reportEvent(String key, String value) {
        Logger.debug("StatsReportHelper", "key: " + key + ", value: " + value);
        ConfigFetcher.reportValue(MainApplication.getAppInstance(), key, value);
    }

    /**
     * category and event become the key and value of reportValue, the same call that reportEvent
     * makes.
     */
    public void reportCounter(String category, String event, Number val) {
        ConfigFetcher.reportValue(MainApplication.getAppInstance(), category, event);
    }

    /**
     * Makes the same call as sendEvent. In this class, reportClick, reportShow and
     * reportResultFrom use this one, and every other method uses sendEvent.
     */
    public void sendEventObject(String eventName, JSONObject object) {
        ConfigFetcher.reportJson(MainApplication.getAppInstance(), eventName, object);
    }

    public void sendEvent(String event, JSONObject object) {
        ConfigFetcher.reportJson(MainApplication.getAppInstance(), event, object);
    }

    public void reportPageClick(String pageName, String module) {
        JSONObject json = new JSONObject();
        try {
            json.put("page", pageName);
            json.put("itm", module);
            sendEvent("pg_cl", json);
        } catch (JSONException ignored) {
        }
    }

    public void reportPageSlide(String pageName, String type) {
        JSONObject json = new JSONObject();
        try {
            json.put("page", pageName);
            json.put("sl_tp", type);
            sendEvent("pg_sl", json);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Same pg_sl event as reportPageSlide, with the position added as br_pos.
     */
    public void reportPageSlideIndex(String name, String type, int index) {
        JSONObject json = new JSONObject();
        try {
            json.put("page", name);
            json.put("br_pos", index);
            json.put("sl_tp", type);
            sendEvent("pg_sl", json);
        } catch (JSONException ignored) {
        }
    }

    /**
     * The event name is fixed here, whereas reportClick and reportShow use the activity name as
     * the event name.
     */
    public void reportResultFrom(String activity, String module) {
        JSONObject object = new JSONObject();
        try {
            object.put("from_page", activity);
            object.put("from_module", module);
            sendEventObject("result_page_from", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportShare(Context context, String pgt) {
        try {
            JSONObject json = new JSONObject();
            json.put("pgt", pgt);
            json.put("act", "sh");
            sendEvent("gdpr_csrc", json);
        } catch (JSONException e) {
        }
    }

    public void reportShow(String activity, String module) {
        try {
            JSONObject object = new JSONObject();
            object.put("action", "show");
            object.put("module", module);
            sendEventObject(activity, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the signature key as the event under category sign. A null key sends nothing.
     */
    public void reportSign() {
        String sign = SignatureUtils.getAppSignatureKey(MainApplication.getAppInstance());
        if (sign != null) {
            reportCounter("sign", sign, 1);
        }
    }

    public void flushStats() {
        ConfigFetcher.flush(MainApplication.getAppInstance());
    }

    public void reportSubscribeClick(String action) {
        JSONObject json = new JSONObject();
        try {
            json.put("sub_en_ac", action);
            sendEvent("sub_en_btn", json);
        } catch (JSONException ignored) {
        }
    }

    /**
     * One builder holds one JSONObject. Each put returns the builder for chaining, and a repeated
     * key keeps the last value. A pair that JSONObject rejects, such as a NaN double, is dropped
     * silently. send does not clear params, so a second send resends everything collected so far.
     */
    public static class EventBuilder {
        public JSONObject params = new JSONObject();
        public Context context;

        public EventBuilder(Context context) {
            // Keeps only the application context, so a builder made from an Activity does not hold
            // that Activity.
            this.context = context.getApplicationContext();
        }

        public StatsReporter.EventBuilder put(String key, Object val) {
            try {
                params.put(key, val);
            } catch (JSONException ignored) {
            }
            return this;
        }

        public void send(String event) {
            StatsReporter.getInstance(context).sendEvent(event, params);
        }

        /**
         * Sends the params as an event named after the page or dialog.
         */
        public void send(Context context, String event) {
            // The context only selects the singleton, which does not use it, so this sends the
            // same way as send(String).
            StatsReporter.getInstance(context).sendEvent(event, params);
        }

        public StatsReporter.EventBuilder setFrom(String fromPage) {
            return put("from", fromPage);
        }

        public StatsReporter.EventBuilder setPage(String page) {
            return put("page", page);
        }

        public StatsReporter.EventBuilder setAction(String action) {
            return put("action", action);
        }

        public StatsReporter.EventBuilder setShow() {
            return setAction("show");
        }

        public StatsReporter.EventBuilder setClick(String module) {
            // Sets action to click and adds module in one chain.
            return setAction("click").put("module", module);
        }

        public StatsReporter.EventBuilder setPageExit() {
            return setAction("page_exit");
        }
    }
}
