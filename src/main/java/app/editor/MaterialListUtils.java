/*
 * Builds the sticker list from three sources: ids stored locally in preferences, stickers cached
 * by NetworkTaskManager, and the server list, either the last response saved in preferences or a
 * fresh fetch. Local entries come first. Cached entries that the server list also contains are
 * dropped from the cache part, and their server copies get updatePaths(true); the rest of the
 * cache follows, then the server list. fetchMergedMaterials does the same merge asynchronously and
 * removes duplicates before answering.
 */
package app.editor;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取贴纸列表：本地、缓存以及服务器最新拉下来的列表项
 */
public class MaterialListUtils {
    
    public static ArrayList<StickerIcon> parseServerList() {
        String result = PrefsManager.getInstance().getStickerClickCode();
        // Returns null both when nothing is stored and when the stored text lacks data.list or is
        // malformed, and callers treat both as having no server list.
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(result);
            JSONArray array = json.getJSONObject("data").getJSONArray("list");
            ArrayList<StickerIcon> icons = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                icons.add(StickerIcon.fromJson(object));
            }
            return icons;
        } catch (JSONException e) {
        }
        return null;
    }

    public static void addListener(final NetworkTaskManager.ListCallback callback){
        NetworkTaskManager.getInstance().fetchStickers(callback);
    }

    public static ArrayList<StickerIcon> loadLocalMaterials() {
        String info = PrefsManager.getInstance().getImgResOrder();
        ArrayList<StickerIcon> tmpList = new ArrayList<>();
        if (info == null) {
            return tmpList;
        }
        
        // 本地配置中的顺序以 # 分隔
        String[] index = info.split("#");
        if (index == null) {
            return tmpList;
        }
        for (String id : index) {
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            tmpList.add(new StickerIcon(id, "msdata/" + id, true));
        }

        return tmpList;
    }

    public static ArrayList<StickerIcon> loadCachedMaterials() {
        NetworkTaskManager manager = NetworkTaskManager.getInstance();
        return manager.loadLocalStickers();
    }

    public static ArrayList<StickerIcon> loadAllMaterials() {
        ArrayList<StickerIcon> finalList = new ArrayList<>();
        ArrayList<StickerIcon> localMaterials = loadLocalMaterials();
        ArrayList<StickerIcon> cacheMaterials = loadCachedMaterials();
        ArrayList<StickerIcon> serverMaterials = parseServerList();
        
        if (localMaterials != null) {
            finalList.addAll(localMaterials);
        }

        // With no server list the whole cache is kept; with one, only the cached items the server
        // lacks are kept.
        if (cacheMaterials != null && serverMaterials == null) {
                finalList.addAll(cacheMaterials);
        }

        if (serverMaterials != null) {
            if (cacheMaterials != null) {
                for (Iterator<StickerIcon> iterator = serverMaterials.iterator(); iterator
                        .hasNext();) {
                    StickerIcon serverItem = iterator.next();
                    // Matching uses StickerIcon equality; for example cache [A,B] and server [B,C]
                    // give the local items, then A, then B after updatePaths(true), then C.
                    if (cacheMaterials.contains(serverItem)) {
                        serverItem.updatePaths(true);
                        cacheMaterials.remove(serverItem);
                    }
                }
                finalList.addAll(cacheMaterials);
            }
            finalList.addAll(serverMaterials);
        }

        return finalList;
    }
    
    public static void fetchMergedMaterials(final NetworkTaskManager.ListCallback callback) {
        addListener(new NetworkTaskManager.ListCallback() {
            @Override
            public void onResult(ArrayList<StickerIcon> serverlist) {
                ArrayList<StickerIcon> localMaterials = loadLocalMaterials();
                ArrayList<StickerIcon> cacheMaterials = loadCachedMaterials();
                if (serverlist == null) {
                    if (cacheMaterials != null) {
                        // loadLocalMaterials never returns null, so adding to this list cannot
                        // fail on null.
                        localMaterials.addAll(cacheMaterials);
                    }
                    ArrayList<StickerIcon> filterList = dedupe(localMaterials);
                    callback.onResult(filterList);
                    return;
                }
                if (cacheMaterials != null) {
                    for (Iterator<StickerIcon> iterator = serverlist.iterator(); iterator
                            .hasNext();) {
                        StickerIcon serverItem = iterator.next();
                        // Unlike loadAllMaterials, only server items not yet downloaded are
                        // updated and taken out of the cache part, so a downloaded one can appear
                        // twice until dedupe.
                        if (cacheMaterials.contains(serverItem) && !serverItem.isDownloaded()) {
                            serverItem.updatePaths(true);
                            cacheMaterials.remove(serverItem);
                        }
                    }
                    localMaterials.addAll(cacheMaterials);
                }
                localMaterials.addAll(serverlist);
                ArrayList<StickerIcon> filterList = dedupe(localMaterials);
                callback.onResult(filterList);
            }
        });
    }
    
    public static ArrayList<StickerIcon> dedupe(ArrayList<StickerIcon> list) {
        return removeDuplicates(list);
    }
    
    public static ArrayList<StickerIcon> removeDuplicates(ArrayList<StickerIcon> list) {
        if (list == null || list.size() <= 0) {
            return list;
        }

        ArrayList<StickerIcon> result = new ArrayList<StickerIcon>();
        for (StickerIcon listItem : list) {
            // Keeps the first occurrence of each equal item in the original order; the contains
            // check makes this quadratic in list size.
            if (!result.contains(listItem)) {
                result.add(listItem);
            }
        }

        // The input list is emptied, so callers must use only the returned list.
        list.clear();
        return result;
    }
}
