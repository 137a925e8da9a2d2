package cn.garrilix.motu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import cn.garrilix.motu.navigator.NotificationRouterActivity;
import cn.garrilix.motu.splash.SplashActivity;
import cn.garrilix.motu.utils.DeepLinkMiddleActivity;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.editor.ActivityFlags;
import app.editor.DeepLinkNotifier;

/**
 * A notification's route URI reaches the splash with its extras while home is not open, and a
 * deep-link notification is handed on to the screen its URI names.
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
}
