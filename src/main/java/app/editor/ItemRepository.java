/*
 * Keeps a process-wide cache of sticker items keyed by id and fills it from local storage and from
 * encrypted server responses. Each network loader asks the DownloadManager for data and decrypts
 * the "dt" field of the reply. It then routes every parsed entry through parseItemWithPrefix and
 * saveItem, so the cache is updated before any callback sees the item. loadGroups and
 * loadShuffledItems build on loadItems-style parsing to assemble grouped and reordered lists.
 * Registered listeners receive the full local list when notifyListeners reloads it.
 */
package app.editor;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.teldato.resstore.model.BaseItem;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemRepository {
    /**
     * Lazily created by getInstance; volatile so the double-checked lock below publishes a fully
     * constructed object to other threads.
     */
    public static volatile ItemRepository instance = null;

    /**
     * Receivers of notifyListeners; duplicates are kept out by addListener using equals.
     */
    public ArrayList<Callback<ArrayList<StickerItem2>>> listeners;
    /**
     * Item cache filled by cacheItem and read by getItem; a later put with the same id replaces
     * the earlier item.
     */
    public HashMap<String, StickerItem2> itemsById;

    public ItemRepository() {
        listeners = new ArrayList<Callback<ArrayList<StickerItem2>>>();
        itemsById = new HashMap<String, StickerItem2>();
    }

    public static ItemRepository getInstance() {
        if (instance == null) {
            synchronized (ItemRepository.class) {
                if (instance == null) {
                    instance = new ItemRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Empties both the id cache and the LocalPacks store, so getItem returns null until items are
     * loaded again.
     */
    public void reset() {
        this.itemsById.clear();
        LocalPacks.clear();
    }

    public interface Callback<T> {
        public void onSuccess(T t);

        public void onError(int status, Throwable t);
    }


    /**
     * Looks the item up by the "mi" string. A known item is updated in place, so every holder of
     * that instance sees the new fields. The exception is STICKER_ASSETS items, which are left
     * untouched. An unknown id creates and caches a new item, so each id maps to a single
     * instance. The passed JSON object is modified when "mds" and "mdb" are removed.
     */
    public StickerItem2 saveItem(JSONObject json) throws JSONException {
        StickerItem2 item;

        item = getItem(json.getString("mi"));
        if (item != null) {
            if (!item.getType().equals(BaseItem.Type.STICKER_ASSETS)) {
                // For unlocked items, "mds" and "mdb" are removed before parsing, so those two
                // values from the response never reach parseFields.
                if (item.isUnlocked()) {
                    json.remove("mds");
                    json.remove("mdb");
                }
                item.parseFields(json);
            }
        } else {
            item = new StickerItem2(json);
            cacheItem(item);
        }

        return item;
    }

    /**
     * Writes the list-level prefix into each entry under "pf" before parsing, so the item is built
     * from its own JSON plus the shared prefix; the caller's object is changed.
     */
    public StickerItem2 parseItemWithPrefix(String prefix, JSONObject json) throws JSONException {
        json.put("pf", prefix);
        return saveItem(json);
    }

    public void clearListeners() {
        this.listeners.clear();
    }

    /**
     * Reduces a loadItems result to its ids in list order. A null or empty result calls neither
     * onSuccess nor onError on the given callback; errors are forwarded unchanged.
     */
    public void loadItemIds(Context context, String key, final Callback<String[]> callback) {
        loadItems(context, key, new Callback<ArrayList<StickerItem2>>() {
            @Override
            public void onSuccess(ArrayList<StickerItem2> t) {
                if (t != null && !t.isEmpty()) {
                    int size = t.size();
                    String[] ids = new String[size];
                    for (int i = 0; i < size; i++) {
                        ids[i] = t.get(i).getItemId();
                    }
                    callback.onSuccess(ids);
                }
            }

            @Override
            public void onError(int status, Throwable t) {
                callback.onError(status, t);
            }
        });
    }

    public void addListener(Callback<ArrayList<StickerItem2>> listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Callback<ArrayList<StickerItem2>> listener) {
        listeners.remove(listener);
    }

    public void cacheItem(StickerItem2 item) {
        itemsById.put(item.getItemId(), item);
    }

    /**
     * Fetches the group list, then starts one loadShuffledItems request per group. The per-group
     * results can arrive in any order. itemList is pre-sized with nulls so each result is stored
     * at its group's index. The outer callback fires only when no slot is still null. For example,
     * with three groups finishing in the order 2, 0, 1, only the third arrival triggers onSuccess.
     * A response with zero groups never calls back. Each failing group calls onError separately.
     */
    public void loadGroups(final Context context, final Callback<ArrayList<ResourceItem>> callback) {
        DownloadManager.getInstance(context).requestDefault(new HttpRequester.ResponseHandler() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray items = EncryptedJsonUtils.getDecryptedJsonArray(response, "dt");
                    int size = items.length();
                    final ArrayList<ResourceItem> itemList = new ArrayList<ResourceItem>();
                    for (int i = 0; i < size; i++) {
                        // The nulls make set(index) legal and mark groups still pending.
                        itemList.add(null);
                    }

                    for (int i = 0; i < size; i++) {
                        JSONObject group = items.getJSONObject(i);
                        final MakeupItem makeupItem = new MakeupItem(group);
                        final int index = i;
                        final Callback<ArrayList<StickerItem2>> groupItemsCallback = new Callback<ArrayList<StickerItem2>>() {
                            @Override
                            public void onSuccess(ArrayList<StickerItem2> t) {
                                MakeupItem item = MakeupItem.create(makeupItem.getKey(),
                                        makeupItem.getName(), t);
                                itemList.set(index, item);
                                // if all set, invoke callback
                                for (ResourceItem x : itemList) {
                                    if (x == null) return;
                                }
                                callback.onSuccess(itemList);
                            }

                            @Override
                            public void onError(int status, Throwable t) {
                                callback.onError(status, t);
                            }
                        };

                        loadShuffledItems(context, makeupItem.getKey(), groupItemsCallback);
                    }
                } catch (JSONException e) {
                    // Decryption and JSON errors arrive after a delivered response, so they are
                    // reported through onFailure with status 200 rather than an HTTP error code.
                    onFailure(200, e);
                } catch (GeneralSecurityException e) {
                    onFailure(200, e);
                }
            }

            @Override
            public void onFailure(int status, Exception e) {
                callback.onError(status, e);
            }
        });
    }

    /**
     * Loads the stored items, which also caches them through getAllItems, and hands the list to
     * the callback synchronously on the calling thread.
     */
    public void loadLocalItems(Context context, final Callback<ArrayList<StickerItem2>> callback) {
        ArrayList<StickerItem2> items = getAllItems(context);
        List<String> localItems = new ArrayList<String>();
        for (StickerItem2 item : items) {
            String id = item.getPictureId();
            if (!TextUtils.isEmpty(id)) {
                localItems.add(id);
            }
        }
        callback.onSuccess(items);
    }

    /**
     * Requests the list for key, decrypts it and parses every entry with the list's "pf" prefix.
     * The first bad entry aborts the whole list and reports onError, though entries parsed before
     * it stay cached.
     */
    public void loadItems(Context context, String key, final Callback<ArrayList<StickerItem2>> callback) {
        DownloadManager.getInstance(context).requestByKey(key, new HttpRequester.ResponseHandler() {
            @Override
            public void onResponse(JSONObject response) {
                final ArrayList<StickerItem2> items = new ArrayList<StickerItem2>();
                try {
                    JSONObject list = EncryptedJsonUtils.getDecryptedJsonObject(response, "dt");
                    String prefix = list.optString("pf");
                    JSONArray ls = list.getJSONArray("ls");
                    for (int i = 0; i < ls.length(); i++) {
                        items.add(parseItemWithPrefix(prefix, ls.getJSONObject(i)));
                    }
                    callback.onSuccess(items);
                } catch (JSONException e) {
                    onFailure(200, e);
                } catch (GeneralSecurityException e) {
                    onFailure(200, e);
                }
            }

            @Override
            public void onFailure(int status, Exception e) {
                callback.onError(status, e);
            }
        });
    }

    /**
     * Local packs are answered straight from the cache without a request, and the result is null
     * if the pack was never cached. Other ids are used as the request URL, and the decrypted
     * detail is merged into the cache through saveItem.
     */
    public void loadItemDetail(Context context, String itemId, final Callback<StickerItem2> callback) {
        if (LocalPacks.isLocalPack(itemId)) {
            StickerItem2 localItem = getItem(itemId);
            callback.onSuccess(localItem);
            return;
        }

        DownloadManager.getInstance(context).requestByUrl(itemId, new HttpRequester.ResponseHandler() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject json = EncryptedJsonUtils.getDecryptedJsonObject(response, "dt");
                    StickerItem2 item = saveItem(json);
                    String picId = item.getPictureId();
                    if (TextUtils.isEmpty(picId)) {
                        callback.onSuccess(item);
                    } else {
                        ArrayList<String> picIds = new ArrayList<String>();
                        picIds.add(picId);
                        callback.onSuccess(item);
                    }
                } catch (JSONException e) {
                    onFailure(200, e);
                } catch (GeneralSecurityException e) {
                    onFailure(200, e);
                }
            }

            @Override
            public void onFailure(int status, Exception e) {
                callback.onError(status, e);
            }
        });
    }

    /**
     * First loads the local items, which fills the cache, then fetches the target list for key.
     * Items whose "pt" value is positive are pinned to that 1-based position. All other items keep
     * a random order. For example, if A, B and C arrive with C at "pt" 1 and the shuffle gives [B,
     * C, A], step i = 0 moves C to the front, giving [C, B, A].
     */
    public void loadShuffledItems(final Context context, final String key, final Callback<ArrayList<StickerItem2>> callback) {
        Callback<ArrayList<StickerItem2>> localItemsCallback = new Callback<ArrayList<StickerItem2>>() {
            @Override
            public void onSuccess(ArrayList<StickerItem2> t) {
                DownloadManager.getInstance(context).requestByTarget(key, new HttpRequester.ResponseHandler() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ArrayList<StickerItem2> item2s = new ArrayList<StickerItem2>();
                        final ArrayList<StickerItem2> shuffled = new ArrayList<StickerItem2>();
                        SparseArray<StickerItem2> index2Hot = new SparseArray<StickerItem2>();
                        try {
                            JSONObject list = EncryptedJsonUtils.getDecryptedJsonObject(response, "dt");
                            String prefix = list.optString("pf");
                            JSONArray ls = list.getJSONArray("ls");

                            for (int i = 0; i < ls.length(); i++) {
                                // optInt yields 0 when "pt" is missing, and 0 or less means the
                                // item is not pinned; two items with the same position leave only
                                // the later one in index2Hot.
                                int pos = ls.getJSONObject(i).optInt("pt");
                                StickerItem2 item = parseItemWithPrefix(prefix, ls.getJSONObject(i));
                                shuffled.add(item);

                                if (pos > 0) {
                                    index2Hot.put(pos, item);
                                }
                            }

                            Collections.shuffle(shuffled);

                            item2s.addAll(shuffled);
                            // Positions are checked in increasing order, so each pinned item is
                            // moved after all lower positions are already placed. Positions above
                            // the list size are never reached, and those items keep their shuffled
                            // place.
                            for (int i = 0; i < shuffled.size(); i++) {
                                final int checkIndex = i + 1;
                                StickerItem2 item = index2Hot.get(checkIndex);
                                if (item != null) {
                                    item2s.remove(item);
                                    item2s.add(i, item);
                                }
                            }
                            callback.onSuccess(item2s);
                        } catch (JSONException e) {
                            onFailure(200, e);
                        } catch (GeneralSecurityException e) {
                            onFailure(200, e);
                        }
                    }

                    @Override
                    public void onFailure(int status, Exception e) {
                        callback.onError(status, e);
                    }
                });
            }

            @Override
            public void onError(int status, Throwable t) {
            }
        };

        loadLocalItems(context, localItemsCallback);
    }

    /**
     * Stored stickers come first and local packs follow, and every item is cached. If a sticker
     * and a pack share an id, the returned list keeps both, but the cache keeps the pack.
     */
    public final ArrayList<StickerItem2> getAllItems(Context context) {
        ArrayList<StickerItem2> stickers = StickerCache.loadStickers(context);
        ArrayList<StickerItem2> local = LocalPacks.loadPacks(context);

        ArrayList<StickerItem2> items = new ArrayList<StickerItem2>();
        items.addAll(stickers);
        items.addAll(local);

        for (StickerItem2 item : items) {
            this.cacheItem(item);
        }

        return items;
    }

    public StickerItem2 getItem(String itemId) {
        return itemsById.get(itemId);
    }

    /**
     * Reloads from storage on every call and passes the same list instance to each non-null
     * listener.
     */
    public void notifyListeners(Context context) {
        ArrayList<StickerItem2> items = getAllItems(context);
        for (Callback<ArrayList<StickerItem2>> listener : listeners) {
            if (listener != null) {
                listener.onSuccess(items);
            }
        }
    }

    /**
     * Parses a stored list string with the same prefix handling as the network loaders. It returns
     * null for an empty string or for any JSON error, so a partial list is never returned.
     */
    public ArrayList<StickerItem2> parseItemList(String jstring) {
        try {
            if (TextUtils.isEmpty(jstring)) {
                return null;
            }
            ArrayList<StickerItem2> ret = new ArrayList<StickerItem2>();
            JSONObject json = new JSONObject(jstring);
            String prefix = json.optString("pf");
            JSONArray array = json.getJSONArray("ls");

            for (int i = 0; i < array.length(); i++) {
                ret.add(parseItemWithPrefix(prefix, array.getJSONObject(i)));
            }
            return ret;
        } catch (JSONException e) {
        }
        return null;
    }
}
