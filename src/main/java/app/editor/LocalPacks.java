package app.editor;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

/**
 * Sticker packs bundled in the assets: each folder under assets/84650004 is one pack, named by its
 * folder, with its images in img/. They count as unlocked and are never downloaded.
 */
public class LocalPacks {
    public static final String ASSET_DIR = "84650004";

    public static Context appContext;
    public static final Set<String> packIds = new HashSet<>();
    public static final java.util.Map<String, StickerItem2> items = new java.util.HashMap<>();

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized void clear() {
        packIds.clear();
        items.clear();
    }

    public static synchronized boolean isLocalPack(String id) {
        return packIds.contains(id);
    }

    /**
     * Reads the pack folders again on each call; a folder that can't be read is skipped.
     */
    public static synchronized ArrayList<StickerItem2> loadPacks(Context context) {
        ArrayList<StickerItem2> packs = new ArrayList<>();
        String[] folders;
        try {
            folders = context.getAssets().list(ASSET_DIR);
        } catch (IOException e) {
            return packs;
        }
        if (folders == null) {
            return packs;
        }
        Set<String> ids = new java.util.LinkedHashSet<>();
        for (String entry : folders) {
            // some asset readers list the files under the folders ("basic/img/1.png"): the pack is
            // the first part
            ids.add(entry.split("/")[0]);
        }
        for (String id : ids) {
            try {
                // the same pack stays the same item, so lists merged later see it as already shown
                if (!items.containsKey(id)) {
                    items.put(id, StickerAssetItem.createStickerAssets(context, id, id, null, null, null));
                }
                packs.add(items.get(id));
                packIds.add(id);
            } catch (JSONException | IOException e) {
            }
        }
        return packs;
    }
}
