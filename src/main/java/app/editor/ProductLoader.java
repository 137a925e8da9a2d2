package app.editor;

import cn.garrilix.motu.materialstore.ProductInformation;
import cn.garrilix.motu.photowonder.MainApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the products recommended on the home screen from the material server's
 * "main-page-material-recommend" list (data.list, one ProductInformation each; the store list's
 * own banner of materials is "list-page-material-recommend"). The splash starts it and
 * MainRecAlarmBroadcastReceiver repeats it; a failed load is retried up to MAX_RETRY times.
 */
public class ProductLoader {

    public static final int MAX_RETRY = 3;

    private static ProductLoader instance;

    public int retryCount;
    public boolean loading;
    public final List<ProductInformation> recommendations = new ArrayList<ProductInformation>();

    public static synchronized ProductLoader getInstance() {
        if (instance == null) {
            instance = new ProductLoader();
        }
        return instance;
    }

    public synchronized void loadRecommendations() {
        if (loading) {
            return;
        }
        loading = true;
        final String url = AppUtils.buildUrl("main-page-material-recommend", new HashMap<String, String>());
        MainApplication.postWorker(new Runnable() {
            @Override
            public void run() {
                JSONObject response = fetch(url);
                if (response != null) {
                    onLoaded(response);
                } else {
                    onFailed();
                }
            }
        });
    }

    /**
     * The JSON object the server answers at url, or null when the request fails.
     */
    public static JSONObject fetch(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
            }
            return new JSONObject(body.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public synchronized void onLoaded(JSONObject response) {
        loading = false;
        retryCount = 0;
        JSONObject data = response.optJSONObject("data");
        JSONArray list = data == null ? null : data.optJSONArray("list");
        if (list == null) {
            return;
        }
        List<ProductInformation> products = new ArrayList<ProductInformation>();
        for (int i = 0; i < list.length(); i++) {
            try {
                products.add(new ProductInformation(list.getJSONObject(i)));
            } catch (JSONException e) {
                // A malformed entry is left out.
            }
        }
        recommendations.clear();
        recommendations.addAll(products);
    }

    public synchronized void onFailed() {
        loading = false;
        if (retryCount < MAX_RETRY) {
            retryCount++;
            loadRecommendations();
        } else {
            retryCount = 0;
        }
    }

    /**
     * The recommended product at index, or null before a load brought one.
     */
    public synchronized ProductInformation getRecommendation(int index) {
        return index >= 0 && index < recommendations.size() ? recommendations.get(index) : null;
    }
}
