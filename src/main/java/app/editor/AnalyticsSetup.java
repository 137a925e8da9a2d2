/*
 * Configures StoreSdk with three subscription product IDs, a device ID and the application
 * context, then registers two listeners. One listener sends each event StoreSdk reports to
 * StatsReporter; the other receives lifecycle callbacks and ignores all four.
 */
package app.editor;

import android.content.Context;

import org.json.JSONObject;

public class AnalyticsSetup {

    public static void init(Context context) {
        // Only the application context is kept, both in the config and in the listener below, so
        // neither holds on to the context the caller passed in.
        Context appContext = context.getApplicationContext();
        StoreSdk.InitConfig appConfig = new StoreSdk.InitConfig();
        appConfig.monthlyProductId = "20190524_monthly";
        appConfig.yearlyProductId = "20190524_yearly";
        appConfig.sixMonthProductId = "20190524_6months";
        appConfig.deviceId = DeviceIdProvider.getDeviceId();
        appConfig.context = appContext;
        StoreSdk.init(appConfig);

        // Every event StoreSdk reports is forwarded to StatsReporter, and errors are dropped.
        StoreSdk.setLoginProvider(new EventListener() {
            @Override
            public void onSuccess(String eventId, JSONObject params) {
                StatsReporter.getInstance(appContext).sendEvent(eventId, params);
            }
            @Override
            public void onError(Throwable throwable) {
            }
        });

        // Each of the four lifecycle callbacks has an empty body, so the stat provider is given a
        // listener that reacts to nothing.
        StoreSdk.setStatProvider(new LifecycleListener() {
            @Override
            public void onPause() {
            }
            @Override
            public void onResume() {
            }
            @Override
            public void onStop() {
            }
            @Override
            public void onStart() {
            }
        });
    }

}
