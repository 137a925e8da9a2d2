package cn.garrilix.motu.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.editor.CameraBroadcastPrefs;
import cn.garrilix.motu.imagepicker.ImagePickerActivity;

/**
 * A new camera picture brings the edit notification only with the switch on and a network, at
 * most once per interval and up to the daily limit.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraBroadCastReceiverTest {
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        CameraBroadcastPrefs.prefs.edit().clear().commit();
    }

    private Notification newPicture() {
        notifications.cancelAll();
        // Robolectric registers manifest receivers by their actions only, so the picture's uri and
        // type, which the receiver doesn't read, are left off.
        app.sendBroadcast(new Intent("android.hardware.action.NEW_PICTURE"));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(notifications).getNotification(12345646);
    }

    @Test
    public void notifiesOncePerIntervalUpToTheDailyLimit() {
        Notification notification = newPicture();
        assertNotNull(notification);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ImagePickerActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("cbnc", false));

        assertNull(newPicture());
        CameraBroadcastPrefs.prefs.edit().putInt("interval", 0).commit();
        assertNull(newPicture());
        CameraBroadcastPrefs.prefs.edit().putInt("max_show_per_day", 2).commit();
        assertNotNull(newPicture());
        assertEquals(2, CameraBroadcastPrefs.getShowTimesToday());
    }

    @Test
    public void switchOffOrNoNetworkShowsNothing() {
        CameraBroadcastPrefs.prefs.edit().putBoolean("switch", false).commit();
        assertNull(newPicture());
        CameraBroadcastPrefs.prefs.edit().putBoolean("switch", true).commit();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(newPicture());
    }
}
