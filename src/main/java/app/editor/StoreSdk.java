/*
 * Static entry point of the store module. init takes an InitConfig, keeps the application context
 * weakly, starts the config, cache, local-pack and download parts, and creates a main-thread
 * Handler. runOnMain, reportStoreStat and the three open methods return silently until init has
 * set initialized. The host app plugs in stat, login and cloud listeners through the setters and
 * reads them back through the getters.
 */
package app.editor;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.teldato.resstore.ui.StoreCenterActivity;
import com.teldato.resstore.ui.StoreCenterDetailsActivity;

import java.lang.ref.WeakReference;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import android.graphics.drawable.Drawable;

public class StoreSdk {

    /**
     * Held weakly; get() returns null once the referent is collected.
     */
    public static WeakReference<Context> appContext;
    public static Handler mainHandler;

    public static LifecycleListener statProvider;
    public static EventListener loginProvider;
    public static EffectSelectListener cloudProvider;
    public static boolean initialized;

    public static LifecycleListener getStatProvider() {
        return statProvider;
    }

    public static EventListener getLoginProvider() {
        return loginProvider;
    }

    public static EffectSelectListener getCloudProvider() {
        return cloudProvider;
    }

    public static class InitConfig {
        public Context context;
        public String monthlyProductId;
        public String yearlyProductId;
        public String sixMonthProductId;
        public String deviceId;

        /**
         * deviceId is optional; every other field must be set.
         */
        public boolean isIncomplete() {
            return TextUtils.isEmpty(monthlyProductId) || TextUtils.isEmpty(yearlyProductId) || TextUtils.isEmpty(sixMonthProductId) || context == null;
        }
    }

    public static void init(InitConfig config) {
        // An incomplete config leaves initialized false, so the guarded methods stay no-ops.
        if (config.isIncomplete()) return;
        // The application context is stored, not the passed one, which may be an Activity.
        Context context = config.context.getApplicationContext();
        appContext = new WeakReference<>(context);
        SdkConfig.init(context, config.monthlyProductId, config.yearlyProductId, config.sixMonthProductId);
        StickerCache.init(context, config.deviceId);
        ImageCache.initialize(context, config.deviceId);
        LocalPacks.init(context);
        DownloadManager.getInstance(context);
        // Created before initialized is set, so runOnMain on this thread never posts to a null
        // handler.
        mainHandler = new Handler(Looper.getMainLooper());
        initialized = true;
    }

    public static void setChannel(String channel) {
        // Not guarded by initialized; passes the channel straight to SdkConfig.
        SdkConfig.applyRemoteConfig(channel);
    }

    public static void runOnMain(Runnable runnable) {
        if (!initialized) return;
        mainHandler.post(runnable);
    }

    /**
     * Does nothing when SdkConfig has no user id; otherwise hands that string to Glide as the load
     * source and preloads it as a Drawable.
     */
    public static void preloadImage(Context context) {
        String userId = SdkConfig.getUserId();
        if (TextUtils.isEmpty(userId)) return;
        RequestBuilder<Drawable> request = Glide.with(context).asDrawable();
        request.load(userId);
        request.preload();
    }

    /**
     * Resets ItemRepository and clears only cloudProvider; the other listeners, appContext and
     * initialized stay as they are.
     */
    public static void release() {
        ItemRepository.getInstance().reset();
        cloudProvider = null;
    }

    public static void setDebugMode(boolean enabled) {
    }

    public static void reportStoreStat() {
        if (!initialized) return;
        EventTracker.builder().send(appContext.get(), "rs_stat");
    }

    public static void setStatProvider(LifecycleListener provider) {
        statProvider = provider;
    }

    public static void setLoginProvider(EventListener provider) {
        loginProvider = provider;
    }

    public static void setCloudProvider(EffectSelectListener provider) {
        cloudProvider = provider;
    }

    public static void openStoreDetails(Activity activity, String demandId) {
        if (!initialized) return;
        StoreCenterDetailsActivity.start(activity, demandId);
    }

    public static void openStore(Activity activity) {
        if (!initialized) return;
        // The store opens for a result under the "rs_otr" tag, and the same tag goes into the
        // click event as "pgtg".
        StoreCenterActivity.startForResult(activity, "rs_otr");
        EventTracker.EventBuilder eb = EventTracker.builder();
        eb.put("pgtg", "rs_otr");
        eb.put("cltg", "rs_sc_ent");
        eb.sendClick(activity);
    }

    public static void openLibraryPage(Context context, String feature) {
        if (!initialized) return;
        // Navigates by ARouter path with two string extras, "frm" carrying the feature argument.
        ARouter.getInstance().build("/blllib/rtr").withString("frm", feature).withString("sbs_tg", "skr").navigation(context);
    }
}
