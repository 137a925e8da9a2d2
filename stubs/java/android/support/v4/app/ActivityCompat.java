package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the pre-AndroidX support library's ActivityCompat, which the router library
 * (arouter-api) calls to start activities. The support library's artifact is served but its
 * resources clash with AndroidX core's, so the two calls the router makes go to AndroidX here,
 * as the Jetifier would rewrite them.
 */
public class ActivityCompat {

    public static void startActivity(Context context, Intent intent, Bundle options) {
        androidx.core.content.ContextCompat.startActivity(context, intent, options);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle options) {
        androidx.core.app.ActivityCompat.startActivityForResult(activity, intent, requestCode, options);
    }
}
