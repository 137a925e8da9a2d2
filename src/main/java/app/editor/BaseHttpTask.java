package app.editor;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Base of the download library's HTTP tasks (see RetryPostTask): the per-url state kept in a
 * UrlRecordStore row (retry and redirect counters, last-modified time), the connection set-up and
 * the copy of the response headers a request asks for.
 */
public abstract class BaseHttpTask {

    /** Database file and table that hold the per-url state rows. */
    public static final String STATE_TABLE = "url_state";

    /** The state row of this task's url, keyed by the url's md5 (the key addUrl records). */
    public final Prefs state;

    public BaseHttpTask(Context context, PostRequest request) {
        state = new UrlRecordStore(context, STATE_TABLE, HashUtils.md5(request.url));
    }

    /** Runs the task on the calling thread. */
    public abstract void execute();

    /**
     * Opens a connection to the request's url, or to its redirect once one has been resolved.
     * Redirects are not followed by the connection: the task counts and follows them itself.
     * With doOutput the connection is a POST of request.bodyLength bytes.
     */
    public HttpURLConnection openConnection(Context context, PostRequest request, boolean doOutput)
            throws IOException {
        String url = request.redirectUrl != null ? request.redirectUrl : request.url;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setInstanceFollowRedirects(false);
        if (doOutput) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(request.bodyLength);
        }
        return conn;
    }

    /**
     * Copies each response header named in names into values; headers the response lacks are
     * left out.
     */
    public void handleResponseHeaders(HttpURLConnection conn, List<String> names,
                                      Map<String, String> values) {
        for (String name : names) {
            String value = conn.getHeaderField(name);
            if (value != null) {
                values.put(name, value);
            }
        }
    }
}
