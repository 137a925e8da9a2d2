package cn.garrilix.motu.photowonder;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import app.editor.BackgroundExecutor;
import app.editor.ToastUtils;
import cn.garrilix.lib.utils.DisplayUtils;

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
        sAppReady = true;
    }

    /**
     * Runs the promotion set-up that depends on the install source, once the install referrer has
     * been stored.
     */
    public void initPromotion() {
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
