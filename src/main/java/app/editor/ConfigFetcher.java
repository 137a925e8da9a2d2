package app.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import cn.garrilix.motu.photowonder.MainApplication;

import com.selfie.beautycam.camera.makeup.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Client of the stats, remote config and feedback backend. Stats events are queued, one JSON line
 * each, in the stats_pending file and posted to {base}/stats by sendPending or flush; remote
 * configs are read from {base}/config, feedback is posted to {base}/feedback and the device token
 * comes from {base}/token. The base URL is the "base_url" pref of the "backend" preferences, by
 * default the backend_url string resource.
 */
public class ConfigFetcher {

    /**
     * Receives the value of one remote config on the main thread.
     */
    public interface Listener {
        void onConfigReceived(String key, String value);
    }

    private static final Object queueLock = new Object();

    public static String getBaseUrl(Context context) {
        return context.getSharedPreferences("backend", Context.MODE_PRIVATE)
                .getString("base_url", context.getString(R.string.backend_url));
    }

    public static String getChannel(Context context) {
        return context.getString(R.string.app_channel);
    }

    /**
     * Runs the task on the worker thread after delayMs.
     */
    public static void runDelayed(Runnable task, int delayMs) {
        MainApplication.postWorkerDelayed(task, delayMs);
    }

    public static void reportValue(Context context, String key, String value) {
        JSONObject event = new JSONObject();
        try {
            event.put("key", key);
            event.put("value", value);
        } catch (JSONException ignored) {
        }
        enqueue(context, event);
    }

    public static void reportJson(Context context, String event, JSONObject data) {
        JSONObject line = new JSONObject();
        try {
            line.put("key", event);
            line.put("data", data);
        } catch (JSONException ignored) {
        }
        enqueue(context, line);
    }

    private static void enqueue(Context context, JSONObject event) {
        try {
            event.put("time", System.currentTimeMillis());
        } catch (JSONException ignored) {
        }
        synchronized (queueLock) {
            try (OutputStream out = new FileOutputStream(pendingFile(context), true)) {
                out.write((event.toString() + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        }
    }

    private static File pendingFile(Context context) {
        return new File(context.getFilesDir(), "stats_pending");
    }

    /**
     * Posts the queued events from the worker thread.
     */
    public static void sendPending(final Context context) {
        MainApplication.postWorker(new Runnable() {
            @Override
            public void run() {
                upload(context);
            }
        });
    }

    /**
     * Posts the queued events at once; on the main thread it hands the upload to the worker.
     */
    public static void flush(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sendPending(context);
        } else {
            upload(context);
        }
    }

    /**
     * Takes the whole queue and posts it; the events go back to the queue when the post fails.
     */
    private static void upload(Context context) {
        String lines;
        synchronized (queueLock) {
            File file = pendingFile(context);
            lines = file.exists() ? readText(file) : "";
            file.delete();
        }
        if (lines.isEmpty()) {
            return;
        }
        JSONObject body = new JSONObject();
        JSONArray events = new JSONArray();
        try {
            for (String line : lines.split("\n")) {
                events.put(new JSONObject(line));
            }
            body.put("channel", getChannel(context));
            body.put("events", events);
        } catch (JSONException ignored) {
        }
        if (request(getBaseUrl(context) + "/stats", body.toString()) == null) {
            synchronized (queueLock) {
                try (OutputStream out = new FileOutputStream(pendingFile(context), true)) {
                    out.write(lines.getBytes(StandardCharsets.UTF_8));
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Reads one remote config on the worker thread. The listener is called on the main thread,
     * and only when the backend holds a value for the key.
     */
    public static void fetch(final String key, final Listener listener) {
        MainApplication.postWorker(new Runnable() {
            @Override
            public void run() {
                Context context = MainApplication.getAppInstance();
                String reply = request(getBaseUrl(context) + "/config?id=" + Uri.encode(key), null);
                if (reply == null) {
                    return;
                }
                final String value = field(reply, "value");
                if (value != null) {
                    MainApplication.postMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onConfigReceived(key, value);
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts one feedback message; called off the main thread.
     */
    public static void submitFeedback(Context context, String message) {
        JSONObject body = new JSONObject();
        try {
            body.put("message", message);
            body.put("channel", getChannel(context));
        } catch (JSONException ignored) {
        }
        request(getBaseUrl(context) + "/feedback", body.toString());
    }

    /**
     * The token the backend issued to this device, asked for once and then kept; "" while the
     * backend cannot be reached. Called off the main thread.
     */
    public static String getToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("backend", Context.MODE_PRIVATE);
        String token = prefs.getString("token", "");
        if (token.isEmpty()) {
            String aid = Settings.Secure.getString(context.getContentResolver(), "android_id");
            String reply = request(getBaseUrl(context) + "/token?aid=" + Uri.encode(String.valueOf(aid)), null);
            if (reply != null) {
                token = field(reply, "token");
                token = token == null ? "" : token;
                prefs.edit().putString("token", token).apply();
            }
        }
        return token;
    }

    /**
     * A string field of a JSON object reply; null when the reply has no such field.
     */
    private static String field(String reply, String name) {
        try {
            return new JSONObject(reply).optString(name, null);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * GET when body is null, else POST of the JSON body. Returns the reply text on HTTP 200 and
     * null on any other status or I/O error.
     */
    private static String request(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                return readText(in);
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String readText(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return readText(in);
        } catch (IOException e) {
            return "";
        }
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
