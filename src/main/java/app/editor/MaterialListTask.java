package app.editor;

import android.os.AsyncTask;
import android.text.TextUtils;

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

    public List<DownloadCallback> listeners = new CopyOnWriteArrayList<>();
    public boolean cancelled = false;
    public HttpURLConnection connection = null;
    public long contentLength = 0;
    public long bytesRead = 0;
    public float progressScale = 1.0F;

    public MaterialListTask(DownloadCallback l) {
        super();
        progressScale = 1.1F;
        listeners.add(l);
    }

    @Override
    public String doInBackground(Void... voids) {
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
            contentLength = connection.getContentLength();

            int status = connection.getResponseCode();

            if (status == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();
                bytesRead = 0;
                byte[] buffer = new byte[4096];
                int tempLen;
                StringBuilder sb = new StringBuilder();
                while (!cancelled && (tempLen = is.read(buffer)) != -1) {
                    sb.append(new String(buffer,0, tempLen));
                    Logger.verbose("HttpRequestTask", "read file size " + tempLen + "sum " + bytesRead + "total " + contentLength);
                    bytesRead += tempLen;
                    publishProgress(bytesRead, (long) (contentLength * progressScale));
                }
                is.close();
                return sb.toString();
            } else {
                for (DownloadCallback l : listeners) {
                    if (l != null)
                        l.onError(String.valueOf(status));
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            for (DownloadCallback l : listeners) {
                if (l != null)
                    l.onError(null);
            }
        } catch (IOException e) {
            e.printStackTrace();
            for (DownloadCallback l : listeners) {
                if (l != null)
                    l.onError(null);
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(String result) {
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
