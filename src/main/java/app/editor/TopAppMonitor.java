package app.editor;

import android.app.ActivityManager;
import android.content.Context;

import cn.garrilix.motu.photowonder.MainApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Watches which packages are in the foreground, by polling the running app processes every two
 * seconds on the worker thread while a listener is registered, and tells the listeners which
 * packages came to the foreground and which left it since the last poll.
 */
public class TopAppMonitor {

    public interface TopAppListener {
        void onAppsAdded(String[] appList);

        void onAppsRemoved(String[] appList);
    }

    private static final long POLL_INTERVAL_MS = 2000;
    private static TopAppMonitor sInstance;

    private final ActivityManager activityManager;
    private final List<TopAppListener> listeners = new ArrayList<>();
    private Set<String> foreground = new HashSet<>();
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            check();
            MainApplication.postWorkerDelayed(this, POLL_INTERVAL_MS);
        }
    };

    private TopAppMonitor(Context context) {
        activityManager = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static synchronized TopAppMonitor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TopAppMonitor(context);
        }
        return sInstance;
    }

    /**
     * The first listener starts the polling.
     */
    public synchronized void addListener(TopAppListener listener) {
        listeners.add(listener);
        if (listeners.size() == 1) {
            MainApplication.postWorker(poll);
        }
    }

    /**
     * Compares the packages of the foreground processes with the last poll.
     */
    public synchronized void check() {
        Set<String> now = new HashSet<>();
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && info.pkgList != null) {
                    for (String pkg : info.pkgList) {
                        now.add(pkg);
                    }
                }
            }
        }
        Set<String> added = new HashSet<>(now);
        added.removeAll(foreground);
        Set<String> removed = new HashSet<>(foreground);
        removed.removeAll(now);
        foreground = now;
        for (TopAppListener listener : listeners) {
            if (!added.isEmpty()) {
                listener.onAppsAdded(added.toArray(new String[0]));
            }
            if (!removed.isEmpty()) {
                listener.onAppsRemoved(removed.toArray(new String[0]));
            }
        }
    }
}
