package app.editor;

import cn.garrilix.motu.materialstore.ProductInformation;
import cn.garrilix.motu.photowonder.MainApplication;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the products recommended on the home screen from the material server's
 * "list-page-material-recommend" list (data.list, one ProductInformation each). The splash starts
 * it and MainRecAlarmBroadcastReceiver repeats it; a failed load is retried up to MAX_RETRY times.
 */
public class ProductLoader {

    public static final int MAX_RETRY = 3;

    private static ProductLoader instance;

    public int retryCount;
    public boolean loading;
    public RequestQueue requestQueue;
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
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(MainApplication.getAppInstance());
        }
        String url = AppUtils.buildUrl("list-page-material-recommend", new HashMap<String, String>());
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        onLoaded(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onFailed();
                    }
                });
        requestQueue.add(request);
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
        }
    }

    /**
     * The recommended product at index, or null before a load brought one.
     */
    public synchronized ProductInformation getRecommendation(int index) {
        return index >= 0 && index < recommendations.size() ? recommendations.get(index) : null;
    }
}
