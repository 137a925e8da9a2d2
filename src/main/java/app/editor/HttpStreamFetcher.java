package app.editor;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Glide fetcher of a store image by HTTP GET, with the store's user agent.
 */
public class HttpStreamFetcher implements DataFetcher<InputStream> {
    public final String url;
    public HttpURLConnection connection;
    public InputStream stream;

    public HttpStreamFetcher(String url) {
        this.url = url;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("User-Agent", "com.teldato.resstore");
            connection.setReadTimeout(60 * 1000);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                callback.onLoadFailed(new IOException("HTTP " + status));
                return;
            }
            stream = connection.getInputStream();
            callback.onDataReady(stream);
        } catch (IOException e) {
            callback.onLoadFailed(e);
        }
    }

    @Override
    public void cleanup() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
        if (connection != null) {
            connection.disconnect();
        }
    }

    @Override
    public void cancel() {
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }
}
