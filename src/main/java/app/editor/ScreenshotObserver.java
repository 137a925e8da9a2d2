package app.editor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.notification.sdk.receiver.ScreenReceiver;

/**
 * Watches the screen for DaemonService while it runs: keeps a ScreenReceiver registered for
 * SCREEN_ON, which the system delivers only to receivers registered at run time.
 */
public class ScreenshotObserver {
    private final Context context;
    private ScreenReceiver receiver = new ScreenReceiver();

    public ScreenshotObserver(Context context) {
        this.context = context.getApplicationContext();
        this.context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    public void stop() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
