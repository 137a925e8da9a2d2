package com.notification.sdk.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.editor.AbTestConfig;
import app.editor.ConfigSaver;
import app.editor.ResultGroup;
import app.editor.ResultItem;
import app.editor.RouteFactory;
import app.editor.SmallRemoteViewBuilder;
import cn.garrilix.motu.DaemonService;
import cn.garrilix.motu.alarmNotify.AlarmReceiver;

/**
 * The notification SDK: groups handed to ConfigSaver are posted on screen-on (through the
 * receiver DaemonService registers) and on the timed alarm, within the remote limits.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationSdkTest {
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void saveGroup(int count, ResultItem... items) {
        ResultGroup group = new ResultGroup();
        group.setCount(count);
        group.setItems(new ArrayList<>(Arrays.asList(items)));
        List<ResultGroup> groups = new ArrayList<>();
        groups.add(group);
        ConfigSaver.save(groups);
    }

    private Notification posted() {
        return shadowOf(notifications).getNotification(SmallRemoteViewBuilder.NOTIFICATION_ID);
    }

    @Test
    public void screenOnPostsTheGroupOncePerInterval() throws Exception {
        saveGroup(0, RouteFactory.forAlbum(new Intent(app, AlarmReceiver.class)),
                RouteFactory.forCamera(new Intent(app, DaemonService.class)));
        ServiceController<DaemonService> daemon = Robolectric.buildService(DaemonService.class).create();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = posted();
        assertNotNull(notification);
        assertEquals(app.getPackageName(), notification.contentView.getPackage());
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        String pending = new String(Files.readAllBytes(new File(app.getFilesDir(), "stats_pending").toPath()));
        assertTrue(pending, pending.contains("noti_sdk_show"));

        notifications.cancelAll();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(posted());

        daemon.destroy();
    }

    @Test
    public void timedAlarmFollowsTheRemoteLimits() {
        AbTestConfig.saveConfig("{\"st_ti\": 3, \"stc\": {\"c_sw\": false}}");
        saveGroup(2, RouteFactory.forFrame(new Intent(app, AlarmReceiver.class)));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        long delay = -1;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent fired = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (fired != null && fired.getComponent() != null
                    && AlarmReceiver.class.getName().equals(fired.getComponent().getClassName())) {
                delay = alarm.triggerAtTime - System.currentTimeMillis();
            }
        }
        assertTrue(delay > 2 * 3600000L && delay <= 3 * 3600000L);

        new AlarmReceiver().onReceive(app, new Intent());
        assertNull(posted());

        AbTestConfig.saveConfig("{\"stc\": {\"c_sw\": true}}");
        new AlarmReceiver().onReceive(app, new Intent());
        assertNotNull(posted());
    }
}
