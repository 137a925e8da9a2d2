/*
 * Initializes the face SDK and its statistics module, letting several callers wait on the same
 * attempt. A call that arrives while an attempt is running only queues its callback; the running
 * attempt then reports 0 on success or 2 on failure to the queued callbacks and clears the queue.
 * initialized records success for later isInitialized checks.
 */
package app.editor;

import android.content.Context;

import com.baidu.idl.face.license.License;
import com.baidu.idl.face.statistics.Statistics;
import com.baidu.idl.facesdk.FaceSDK;

import java.util.ArrayList;

public class FaceSdkInitializer {

    public static boolean initialized;
    public static boolean initializing;

    public static ArrayList<InitCallback> pendingCallbacks = new ArrayList<>();

    /**
     * Runs initialization off the calling thread with no callback, so the outcome is visible only
     * through isInitialized.
     */
    public static void initializeAsync(final Context context) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                initFaceSdk(context, null);
            }
        });
        thread.start();
    }

    public static int initFaceSdk(Context context, InitCallback updateCallback) {
        if (initializing) {
            pendingCallbacks.add(updateCallback);
            // Here 2 means queued behind a running attempt, the same code a failure returns.
            return 2;
        }

        initializing = true;
        pendingCallbacks.add(updateCallback);

        try {
            License.getInstance().deleteErrorLicense(context);
            FaceSDK.getInstance(context.getAssets(), context, AppContext.getInstance().getLicenseId(), null,
                    FaceSDK.AlignMethodType.CDNN, FaceSDK.ParsMethodType.CLASS_NUM_10);
            Statistics.getInstance().init(context.getApplicationContext(), AppContext.getInstance().getLicenseId());
            for (InitCallback callback : pendingCallbacks) {
                if (callback != null) {
                    callback.FaceSdkInitFinish(0);
                }
            }
            pendingCallbacks.clear();
            initialized = true;
            initializing = false;
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            if (updateCallback != null) {
                updateCallback.FaceSdkInitFinish(2);
            }
        } catch (ExceptionInInitializerError e) {
            if (updateCallback != null) {
                updateCallback.FaceSdkInitFinish(2);
            }
        } catch (UnsatisfiedLinkError e) {
            if (updateCallback != null) {
                updateCallback.FaceSdkInitFinish(2);
            }
        } catch (NoClassDefFoundError e) {
            if (updateCallback != null) {
                updateCallback.FaceSdkInitFinish(2);
            }
        }
        for (InitCallback callback : pendingCallbacks) {
            if (callback != null) {
                callback.FaceSdkInitFinish(2);
            }
        }
        pendingCallbacks.clear();
        // Resetting the flag lets a later call try again after a failure.
        initializing = false;
        return 2;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public interface InitCallback {
        void FaceSdkInitFinish(int errorCode);
    }
}
