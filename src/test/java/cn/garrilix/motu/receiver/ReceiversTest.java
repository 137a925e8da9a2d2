package cn.garrilix.motu.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.util.List;

import app.editor.AppConfig;
import app.editor.AppPrefs;
import app.editor.StatsReporter;
import cn.garrilix.motu.iconchange.IconChangeReceiver;
import cn.garrilix.motu.material.utils.MainRecAlarmBroadcastReceiver;
import stubs.server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @Test
    public void installReferrerIsStoredAndReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ads");
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=ads", AppPrefs.getReportCode());
        assertFalse(AppPrefs.isOrganUser());
        String pending = new String(Files.readAllBytes(new File(app.getFilesDir(), "stats_pending").toPath()));
        assertTrue(pending, pending.contains("\"key\":\"install_referrer\",\"data\":{\"r\":\"utm_source=ads\""));

        new InstallReceiver().onReceive(app, intent.putExtra("referrer", "utm_source=google-play&utm_medium=organic"));
        assertTrue(AppPrefs.isOrganUser());
    }

    @Test
    public void networkChangeSendsTheQueuedStats() throws Exception {
        TestBackend backend = new TestBackend();
        Application app = RuntimeEnvironment.getApplication();
        StatsReporter.getInstance(app).reportEvent("n_c", "alive_test");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(backend.await("reports.jsonl", "alive_test").contains("alive_test"));
        backend.stop();
    }

    @Test
    public void iconChangePinsTheNewLauncherIcon() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, IconChangeReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        List<ShortcutInfo> pinned = shortcuts.getPinnedShortcuts();
        for (int i = 0; i < 400 && pinned.isEmpty(); i++) {
            Thread.sleep(50);
            pinned = shortcuts.getPinnedShortcuts();
        }
        assertEquals(1, pinned.size());
        assertEquals("launcher_icon_1", pinned.get(0).getId());
    }

    @Test
    public void startArmsTheSixHourRecommendationAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm armed = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent fired = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (fired != null && "alarm_receiver".equals(fired.getAction())) {
                assertEquals(MainRecAlarmBroadcastReceiver.class.getName(), fired.getComponent().getClassName());
                armed = alarm;
            }
        }
        long inHours = (armed.getTriggerAtMs() - System.currentTimeMillis()) / 3600000L;
        assertTrue(String.valueOf(inHours), inHours >= 5 && inHours <= 6);
    }

    @Test
    public void startArmsTheDailyStatusReports() throws Exception {
        TestBackend backend = new TestBackend();
        Application app = RuntimeEnvironment.getApplication();
        Intent period = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent fired = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (fired != null && AppConfig.periodAction.equals(fired.getAction())) {
                assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
                period = fired;
            }
        }
        app.sendBroadcast(period);
        // The reports wait until 67 s after the install.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(68));
        StatsReporter.getInstance(app).flushStats();
        assertTrue(backend.await("reports.jsonl", "wm_sw_status").contains("wm_sw_off"));
        backend.stop();
    }
}
