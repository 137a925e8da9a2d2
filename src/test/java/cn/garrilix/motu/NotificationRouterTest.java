package cn.garrilix.motu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import cn.garrilix.motu.filterdown.FilterDownActivity;
import cn.garrilix.motu.navigator.NotificationRouterActivity;
import cn.garrilix.motu.splash.SplashActivity;
import cn.garrilix.motu.utils.DeepLinkMiddleActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.selfie.beautycam.camera.makeup.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.editor.ActivityFlags;
import app.editor.AppPrefs;
import app.editor.CameraFilterManager;
import app.editor.DeepLinkNotifier;
import app.editor.FilterDlConfig;

/**
 * A notification's route URI reaches the splash with its extras while home is not open, a
 * deep-link notification is handed on to the screen its URI names, and the filter notification of
 * a screen-on opens the filter download page for its slot.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationRouterTest {

    @Test
    public void routeUriGoesToSplashWithTheNotificationExtras() throws Exception {
        // Home is not open (an earlier test in this JVM may have left the flag set).
        ActivityFlags.markInactive(null);
        ARouter.getInstance().build(Uri.parse(
                "lifiecamera://com.fun.photoeditor.filter.lifiecamera/main/route?noti_id=215&noti_create_time=1565858484853"))
                .navigation(RuntimeEnvironment.getApplication());
        Launcher.runUntil(NotificationRouterActivity.class, 2000, screen -> { });
        SplashActivity splash = Launcher.runUntil(SplashActivity.class, 2000, screen -> { });
        assertEquals(215, splash.getIntent().getIntExtra("noti_id", -1));
        assertEquals(1565858484853L, splash.getIntent().getLongExtra("noti_create_time", 0));
        assertEquals("NotiRouter", splash.getIntent().getStringExtra("from_page"));
    }

    @Test
    public void deepLinkNotificationIsHandedOn() {
        Application app = RuntimeEnvironment.getApplication();
        Intent tap = new Intent(app, DeepLinkMiddleActivity.class).setData(Uri.parse(DeepLinkNotifier.LVJING_DEEPLINK));
        DeepLinkMiddleActivity middle = Robolectric.buildActivity(DeepLinkMiddleActivity.class, tap).setup().get();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(DeepLinkNotifier.LVJING_DEEPLINK, next.getDataString());
        assertTrue(next.getBooleanExtra("from_deeplink_noti", false));
        assertTrue(middle.isFinishing());
        assertEquals("cn.garrilix.motu.imagepicker.ImagePickerActivity",
                app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
    }

    /** Turns the screen on and hands back the intent of the filter notification it posted. */
    private static Intent screenOn(Application app) {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.cancelAll();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void screenOnFilterNotificationOpensTheDownloadPageForItsSlot() {
        Application app = RuntimeEnvironment.getApplication();
        // The manager and its preferences outlive each test's application in this JVM: start them
        // as a new process does. The user was last active long ago; two showings a day are allowed.
        CameraFilterManager.instance = null;
        CameraFilterManager.getInstance().registerScreenOnReceiver();
        FilterDlConfig.prefs.edit().clear().putInt(FilterDlConfig.NOTIFY_NO_DAY_NUM_KEY, 2).commit();
        AppPrefs.initActiveTime(app, 0);

        Intent tap = screenOn(app);
        assertEquals(FilterDownActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(0, tap.getIntExtra("from", -1));
        FilterDownActivity page = Robolectric.buildActivity(FilterDownActivity.class, tap).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9400));
        page.findViewById(R.id.bt_filter_download).performClick();
        assertTrue(page.isFinishing());
        assertTrue(FilterDlConfig.isFilterFinished(0));

        // Past the interval, the next screen-on offers the next slot.
        FilterDlConfig.setNotiShowTime(0);
        assertEquals(1, screenOn(app).getIntExtra("from", -1));
    }
}
