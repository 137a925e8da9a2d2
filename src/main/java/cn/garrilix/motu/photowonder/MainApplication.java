package cn.garrilix.motu.photowonder;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$arouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$main;

import java.lang.reflect.Method;

import app.editor.AnalyticsSetup;
import app.editor.AppConfig;
import app.editor.AppContext;
import app.editor.AppPrefs;
import app.editor.AppSettings;
import app.editor.BackgroundExecutor;
import app.editor.CameraFilterManager;
import app.editor.CloudFaceDetector;
import app.editor.FaceSdkInitializer;
import app.editor.FloatNotifyManager;
import app.editor.MotionSticker;
import app.editor.MotionStickerCallback;
import app.editor.PromptPrefs;
import app.editor.StatsReporter;
import app.editor.SubscribeConfig;
import app.editor.ToastUtils;
import cn.garrilix.lib.Directories;
import cn.garrilix.lib.utils.DisplayUtils;
import cn.garrilix.motu.DaemonService;
import cn.garrilix.motu.material.utils.MainRecAlarmBroadcastReceiver;
import stubs.billing.BillingRoutes;

/**
 * The application. It is reachable from anywhere through getAppInstance(), which is set in
 * attachBaseContext, before any other class of the app is loaded, so static initialisers may
 * read it. Posting helpers run work on the main thread or on the shared worker thread of
 * BackgroundExecutor.
 */
public class MainApplication extends Application {

    private static MainApplication sInstance;
    private static volatile boolean sAppReady;

    public static MainApplication getAppInstance() {
        return sInstance;
    }

    /**
     * True once onCreate has run its start-up work.
     */
    public static boolean isAppReady() {
        return sAppReady;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BackgroundExecutor.init();
        ToastUtils.init(this);
        DisplayUtils.init(this);
        AppSettings.init(this);
        Directories.init(this);
        initRouter();
        AppPrefs.checkVersionUpgrade();
        SubscribeConfig.init(this, "20190524_yearly");
        AnalyticsSetup.init(this);
        CameraFilterManager.getInstance().registerScreenOnReceiver();
        DaemonService.startService(this);
        StatsReporter.reportInstallInfo(this);
        PromptPrefs.registerCallbacks();
        FaceSdkInitializer.initializeAsync(this);
        CloudFaceDetector.init(this);
        FloatNotifyManager.getInstance().init(this);
        // The first recommendation load; the receiver then re-arms its 6 h alarm.
        sendBroadcast(new Intent(this, MainRecAlarmBroadcastReceiver.class).setAction("alarm_receiver"));
        // PeriodReceiver's status reports: now, then daily.
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(),
                AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(this, 0,
                        new Intent(AppConfig.periodAction).setPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT));
        initMotionSticker();
        sAppReady = true;
    }

    /**
     * Starts the router and registers the route groups that its scan of the installed classes
     * does not find here (there is no dex under Robolectric; the checked-in "main" group has no
     * root class): its own services, the billing module's routes and the app's "main" group. Its
     * service lookup then runs again, so navigation has its interceptor service.
     */
    public void initRouter() {
        ARouter.init(this);
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$arouter());
        ARouter.getInstance().addRouteGroup(new BillingRoutes());
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$main());
        try {
            Method afterInit = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredMethod("afterInit");
            afterInit.setAccessible(true);
            afterInit.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("router services not set up", e);
        }
    }

    /**
     * Sets up the motion-sticker camera: its face tracker uses the face SDK licence id as its key,
     * and MotionStickerCallback hands its pictures and album button to the app.
     */
    public void initMotionSticker() {
        MotionSticker.Config config = new MotionSticker.Config(this);
        config.key = AppContext.getInstance().getLicenseId();
        MotionStickerCallback callback = new MotionStickerCallback();
        config.callback = callback;
        config.errorCallback = callback;
        MotionSticker.init(config);
    }

    /**
     * Runs the promotion set-up that depends on the install source, once the install referrer has
     * been stored: the install report, which waits for the referrer, goes out with it.
     */
    public void initPromotion() {
        StatsReporter.reportInstallInfo(this);
    }

    public static void postMain(Runnable r) {
        BackgroundExecutor.ensureMainHandler();
        BackgroundExecutor.mainHandler.post(r);
    }

    public static void postMainDelayed(Runnable r, long delayMillis) {
        BackgroundExecutor.ensureMainHandler();
        BackgroundExecutor.mainHandler.postDelayed(r, delayMillis);
    }

    public static void removeMainCallbacks(Runnable r) {
        BackgroundExecutor.ensureMainHandler();
        BackgroundExecutor.mainHandler.removeCallbacks(r);
    }

    /**
     * Runs r at once when called on the main thread, else posts it there.
     */
    public static void runOnMainThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            postMain(r);
        }
    }

    public static void postToUiThread(Runnable r) {
        postMain(r);
    }

    public static void postWorker(Runnable r) {
        BackgroundExecutor.postToWorker(r);
    }

    public static void postWorkerDelayed(Runnable r, long delayMillis) {
        BackgroundExecutor.ensureWorkerThread();
        BackgroundExecutor.workerHandler.postDelayed(r, delayMillis);
    }
}
