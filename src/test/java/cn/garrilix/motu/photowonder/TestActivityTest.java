package cn.garrilix.motu.photowonder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selfie.beautycam.camera.makeup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.editor.DeepLinkNotifier;
import app.editor.PromptPrefs;
import cn.garrilix.motu.Launcher;
import cn.garrilix.motu.permission.PermissionBaseActivity;
import cn.garrilix.motu.resultpage.SingleCardResultActivity;
import cn.garrilix.motu.utils.DeepLinkMiddleActivity;

/**
 * The home menu's test item opens the test list; its entries run their actions.
 */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void menuTestItemOpensTheListWhoseEntriesRun() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionBaseActivity.REQUIRED_PERMISSIONS);
        MainActivity home = (MainActivity) Launcher.start(new Intent(app, MainActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.findViewById(R.id.main_menu_btn).performClick();
        ViewGroup menu = ShadowDialog.getLatestDialog().findViewById(R.id.menu_area);
        View testItem = menu.getChildAt(2);
        assertEquals(100, testItem.getTag());
        testItem.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), opened.getComponent().getClassName());
        TestActivity tests = (TestActivity) Launcher.start(opened);
        ListView list = tests.getListView();
        shadowOf(list).populateItems();
        assertEquals(tests.itemActions.size(), list.getAdapter().getCount());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int deepLink = tests.itemTitles.indexOf("Deeplink 跳转美化照片选择页");
        PromptPrefs.prefs.edit().putBoolean("dp_filter_notify_switch", false).commit();
        shadowOf(list).performItemClick(deepLink);
        assertNull(shadowOf(notifications).getNotification(108));
        PromptPrefs.prefs.edit().putBoolean("dp_filter_notify_switch", true).commit();
        shadowOf(list).performItemClick(deepLink);
        Notification notification = shadowOf(notifications).getNotification(108);
        assertNotNull(notification);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DeepLinkMiddleActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(DeepLinkNotifier.LVJING_DEEPLINK, tap.getDataString());

        shadowOf(list).performItemClick(tests.itemTitles.indexOf("结果页"));
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(SingleCardResultActivity.class.getName(), result.getComponent().getClassName());
    }
}
