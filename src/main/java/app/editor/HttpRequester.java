package app.editor;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One GET request of the sticker store API. The reply body must be a JSON object; the handler gets
 * it, or the failure with its HTTP status (-1 when no status was read), on the main thread.
 */
public class HttpRequester extends AsyncTask<Void, Void, Object> {

    public interface ResponseHandler {
        void onResponse(JSONObject response);

        void onFailure(int status, Exception e);
    }

    public final String url;
    public final ResponseHandler handler;
    public int status = -1;

    public HttpRequester(String url, ResponseHandler handler) {
        this.url = url;
        this.handler = handler;
    }

    /**
     * Returns the parsed reply, or the exception that ended the request.
     */
    @Override
    public Object doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("User-Agent", "com.teldato.resstore");
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(30 * 1000);
            status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                return new IOException("HTTP " + status);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                return new JSONObject(out.toString("UTF-8"));
            } finally {
                in.close();
            }
        } catch (IOException | JSONException e) {
            return e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public void onPostExecute(Object result) {
        if (handler == null) {
            return;
        }
        if (result instanceof JSONObject) {
            handler.onResponse((JSONObject) result);
        } else {
            handler.onFailure(status, (Exception) result);
        }
    }
}
