package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import stubs.server.TestBackend;

/**
 * The stats, config and token traffic between ConfigFetcher and the stub backend.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigFetcherTest {
    private TestBackend backend;
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new TestBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
        // These preferences are held in static fields, so they outlive the test's application.
        PromptPrefs.prefs.edit().clear().commit();
        CameraBroadcastPrefs.prefs.edit().clear().commit();
    }

    @Test
    public void statsEventsReachTheBackend() throws Exception {
        StatsReporter.getInstance(app).reportEvent("n_c", "cbns");
        StatsReporter.getInstance(app).sendEvent("page_show", new JSONObject().put("page", "page_about"));
        StatsReporter.getInstance(app).flushStats();

        String reports = backend.await("reports.jsonl", "page_show");
        assertTrue(reports, reports.contains("\"channel\":\"local\""));
        assertTrue(reports, reports.contains("{\"key\":\"n_c\",\"value\":\"cbns\""));
        assertTrue(reports, reports.contains("{\"key\":\"page_show\",\"data\":{\"page\":\"page_about\"}"));
        assertEquals(1, reports.split("\n").length);
    }

    @Test
    public void eventsWaitForTheBackend() throws Exception {
        backend.stop();
        StatsReporter.getInstance(app).reportEvent("n_c", "fnns");
        flushOffTheMainThread();
        File pending = new File(app.getFilesDir(), "stats_pending");
        assertTrue(pending.exists());

        backend = new TestBackend();
        flushOffTheMainThread();
        assertTrue(backend.read("reports.jsonl").contains("fnns"));
        assertFalse(pending.exists());
    }

    /**
     * Off the main thread a flush posts at once, on the calling thread.
     */
    private void flushOffTheMainThread() throws InterruptedException {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ConfigFetcher.flush(app);
            }
        });
        thread.start();
        thread.join();
    }

    @Test
    public void remoteConfigIsReadFromTheDataFiles() throws Exception {
        final Map<String, String> received = new HashMap<>();
        ConfigFetcher.Listener listener = new ConfigFetcher.Listener() {
            @Override
            public void onConfigReceived(String key, String value) {
                received.put(key, value);
            }
        };
        // The worker runs the fetches in order, so the unknown one is answered first.
        ConfigFetcher.fetch("no_such_config", listener);
        ConfigFetcher.fetch(ModelConfig.ConfigKeys.quaternaryId, listener);
        for (int i = 0; i < 400 && received.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, received.size());
        assertEquals(backend.read("config/" + ModelConfig.ConfigKeys.quaternaryId + ".json").trim(),
                received.get(ModelConfig.ConfigKeys.quaternaryId));
    }

    @Test
    public void remoteConfigFeedsTheSwitchesThatReadIt() throws Exception {
        PromptPrefs.registerCallbacks();
        for (int i = 0; i < 400 && !(PromptPrefs.isFilterNotifyOn() && SdkConfig.prefs.contains("cnfhs")); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        JSONObject config = new JSONObject(backend.read("config/" + ModelConfig.ConfigKeys.tertiaryId + ".json"));
        assertTrue(PromptPrefs.isFilterNotifyOn());
        assertEquals(config.getJSONObject("splash").getLong("splash_show_time"), SplashConfig.getShowTime());
        assertTrue(CameraBroadcastPrefs.prefs.contains("interval"));
        assertEquals(config.getJSONObject("camera_broadcast").getInt("max_show_per_day"), CameraBroadcastPrefs.getMaxShowPerDay());
        assertEquals(config.getJSONObject("subscribe").getString("dis_prc"), SubscribeConfig.prefs.getString("dis_prc", null));
        String sdk = backend.read("config/" + ModelConfig.ConfigKeys.primaryId + ".json").trim();
        assertEquals(sdk.hashCode(), SdkConfig.prefs.getInt("cnfhs", -1));
    }

    @Test
    public void tokenIsIssuedOnceAndKept() throws Exception {
        String token = ConfigFetcher.getToken(app);
        assertEquals(32, token.length());
        assertEquals(token, ConfigFetcher.getToken(app));
        backend.stop();
        assertEquals(token, ConfigFetcher.getToken(app));
        assertEquals(1, backend.read("tokens.txt").split("\n").length);
    }
}
