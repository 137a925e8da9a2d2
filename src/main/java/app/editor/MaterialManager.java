/*
 * Process-wide cache of brush items keyed by item id, filled from local storage or from a remote
 * list. Remote entries go through parseItem, which returns the already cached object for an id
 * instead of building a new one, so repeated remote loads of an id yield the first object parsed
 * for it. Results reach callers through ResultCallback, and remote failures are mapped to onError.
 */
package app.editor;

import android.content.Context;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 素材项缓存，按 id 保存已解析的素材
 */
public class MaterialManager {

  /**
   * volatile lets the double-checked lock in getInstance publish a fully built instance to other
   * threads.
   */
  public static volatile MaterialManager instance;
  public HashMap<String, BrushItem> cache = new HashMap<>();

  public static MaterialManager getInstance() {
    if (instance == null) {
      synchronized (MaterialManager.class) {
        if (instance == null) {
          instance = new MaterialManager();
        }
      }
    }

    return instance;
  }

  public MaterialManager() {
    new ArrayList<String>();
  }

  public void cacheItem(BrushItem item) {
    cache.put(item.getItemId(), item);
  }

  public BrushItem findById(String itemId) {
    return cache.get(itemId);
  }

  /**
   * The first parse of an id wins: a later JSON with the same mi value, even one with a different
   * prefix, returns the cached item unchanged.
   */
  public BrushItem parseItem(JSONObject json) throws JSONException {
    String itemId = json.getString("mi");
    BrushItem item = findById(itemId);
    if (item == null) {
      item = new BrushItem(json);
      cacheItem(item);
    }
    return item;
  }

  public BrushItem parseWithPrefix(String prefix, JSONObject json) throws JSONException {
    // Writes the prefix into the caller's JSON object before parsing it.
    json.put("pf", prefix);
    return parseItem(json);
  }

  public void loadLocal(Context context, ResultCallback<ArrayList<BrushItem>> callback) {
    callback.onSuccess(readLocalList(context));
  }

  public void fetchRemote(final Context context, String url, final ResultCallback<ArrayList<BrushItem>> callback) {
    DownloadManager.getInstance(context).requestByName(url, new HttpRequester.ResponseHandler() {
      @Override
      public void onFailure(int errorEventValue, Exception e) {
        callback.onError(errorEventValue, e);
      }

      @Override
      public void onResponse(JSONObject root) {
        final ArrayList<BrushItem> list = new ArrayList<>();
        try {
          JSONObject json = EncryptedJsonUtils.getDecryptedJsonObject(root, "dt");
          String prefix = json.optString("pf");
          JSONArray array = json.optJSONArray("ls");
          // A missing ls array yields an empty list and a success callback.
          for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            BrushItem item = parseWithPrefix(prefix, object);
            list.add(item);
          }
        } catch (JSONException e) {
          // Parse failures and decryption failures both report code 200 and return before
          // onSuccess. Items parsed before the failure stay in the cache.
          onFailure(200, e);
          return;
        } catch (GeneralSecurityException e) {
          onFailure(200, e);
          return;
        }
        callback.onSuccess(list);
      }
    });
  }

  public final ArrayList<BrushItem> readLocalList(Context context) {

    ArrayList<BrushItem> results = ImageCache.loadStoredItems(context);

    ArrayList<BrushItem> allItems = new ArrayList<>();
    allItems.addAll(results);

    // Unlike parseItem, this overwrites any cached item with the same id, so stored items replace
    // ones cached earlier.
    for (BrushItem item : allItems) {
      cacheItem(item);
    }


    return allItems;
  }


  public interface ResultCallback<T> {
    void onSuccess(T data);

    void onError(int errorEventValue, Throwable error);
  }
}
