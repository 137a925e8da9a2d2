/*
 * Downloads a material list over HTTP in the background and reports to the registered callbacks.
 * doInBackground reads the whole body into memory and publishes byte counts as it goes.
 * onPostExecute then calls onError with the stored code if failed was set, and onSuccess with the
 * body otherwise.
 */
package app.editor;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 联网加载素材列表
 */
public class MaterialListTask extends AsyncTask<Void, Long, String> {

    public interface DownloadCallback {
        void onSuccess(String result);
        void onError(String errorCode);
        void onProgress(long progress, long total);
    }

    /**
     * CopyOnWriteArrayList lets listeners be added while the loops below iterate, without
     * ConcurrentModificationException.
     */
    public List<DownloadCallback> listeners = new CopyOnWriteArrayList<>();
    /**
     * Checked between reads; setting it stops the loop, and the bytes read so far are returned as
     * the result.
     */
    public boolean cancelled = false;
    public HttpURLConnection connection = null;
    public long contentLength = 0;
    public long bytesRead = 0;
    /**
     * The constructor sets this to 1.1; see the publishProgress call for its effect.
     */
    public float progressScale = 1.0F;
    public boolean failed = false;
    public String errorCode = null;

    public MaterialListTask(DownloadCallback callback) {
        super();
        progressScale = 1.1F;
        listeners.add(callback);
    }

    @Override
    public String doInBackground(Void... voids) {
        InputStream is = null;
        try {
            String baseUrl = MotionSticker.getInstance().getBaseUrl();
            if (TextUtils.isEmpty(baseUrl)) {
                throw new MalformedURLException("Base url not set");
            }
            URL url = new URL(baseUrl + "material-list?type=2");
            connection = (HttpURLConnection) url.openConnection();

            connection.setRequestProperty("User-Agent", "motion_sdk");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setReadTimeout(60000);//60s
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setRequestMethod("GET");
            // HttpURLConnection gives -1 here when the server sends no length.
            contentLength = connection.getContentLength();

            int status = connection.getResponseCode();

            if (status == HttpURLConnection.HTTP_OK) {
                is = connection.getInputStream();
                bytesRead = 0;
                byte[] buffer = new byte[4096];
                int tempLen;
                ByteArrayOutputStream sb = new ByteArrayOutputStream();
                while (!cancelled && (tempLen = is.read(buffer)) != -1) {
                    sb.write(buffer, 0, tempLen);
                    Logger.verbose("HttpRequestTask", "read file size " + tempLen + "sum " + bytesRead + "total " + contentLength);
                    bytesRead += tempLen;
                    // For example, contentLength 1000 gives a reported total of 1100, so progress
                    // peaks at 1000/1100; an unknown length of -1 becomes (long)(-1.1), which is
                    // -1.
                    publishProgress(bytesRead, (long) (contentLength * progressScale));
                }
                is.close();
                // The bytes are decoded with the platform default charset.
                return sb.toString();
            } else {
                // For a non-200 status, errorCode holds the status as text, for example "404".
                failed = true;
                errorCode = String.valueOf(status);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            failed = true;
            // URL and IO failures report a null error code, which sets them apart from HTTP status
            // failures.
            errorCode = null;
        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
            errorCode = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(String result) {
        // The branch depends on the failed flag, not on whether result is null.
        if (failed) {
            for (DownloadCallback l : listeners) {
                if (l != null)
                    l.onError(errorCode);
            }
            return;
        }
        for (DownloadCallback l : listeners) {
            if (l != null)
                l.onSuccess(result);
        }
    }

    @Override
    public void onProgressUpdate(Long... progress) {
        for (DownloadCallback l : listeners) {
            if (l != null)
                l.onProgress(progress[0], progress[1]);
        }
    }
}
