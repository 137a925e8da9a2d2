/*
 * Builds a sticker item from a folder of images in the app's assets. createStickerAssets assembles
 * the JSON that the StickerItem2 constructor parses, including the list of files found in the
 * folder's "img" directory. The overrides then make the item always unlocked and ignore every
 * unlock change. Image and thumbnail paths are formed from the prefix stored under "pf", then
 * "img", then a listed file name.
 */
package app.editor;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.teldato.resstore.model.BaseItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerAssetItem extends StickerItem2 {

    /**
     * The unlocked flag is set only after the base constructor has parsed the JSON.
     */
    public StickerAssetItem(JSONObject jsonData) throws JSONException {

        super(jsonData);

        this.unlocked = true;
    }

    public static StickerAssetItem createStickerAssets(Context context, String id,
                                                       String name, String coverid,
                                                       String minVersion, String path_tic) throws JSONException, IOException {

        // The id, name, cover id and tic code are stored unchanged under short keys for the base
        // constructor to read.
        JSONObject jsonData = new JSONObject();

        jsonData.put("mi", id);
        jsonData.put("mn", name);
        jsonData.put("pi", coverid);
        jsonData.put("tic", path_tic);

        // "pf" becomes pathPrefix, and getPath and getThumbPath join it with "img" and a listed
        // file name; getMicPath joins it with the icon's name.
        String prefixPath = AssetPaths.ASSET_BASE_URL + id + File.separator;
        jsonData.put("mb", prefixPath + "bn");
        jsonData.put("mic", "index");
        jsonData.put("pf", prefixPath);

        AssetManager assets = context.getAssets();

        // This listing uses a path with a fixed first segment, not prefixPath. Empty entries are
        // dropped before the names are stored.
        String[] list = assets.list("84650004" + File.separator + id + File.separator + "img");
        if (list != null && list.length > 0) {

            List<String> dir = new ArrayList<String>();
            for (String item : list) {

                if ( ! TextUtils.isEmpty(item)) {
                    dir.add(item);
                }
            }
            // This happens only for a non-empty listing; a null list reaches toJsonArray
            // unchanged.
            list = dir.toArray(new String[0]);
        }

        // Both keys receive the same folder listing.
        jsonData.put("mdb", JsonUtils.toJsonArray(list));
        jsonData.put("mds", JsonUtils.toJsonArray(list));

        StickerAssetItem item = new StickerAssetItem(jsonData);

        return item;
    }

    /**
     * Does nothing, since isUnlocked always returns true.
     */
    @Override
    public void setUnlockedByName(String name, boolean unlocked) {

    }

    @Override
    public boolean isUnlocked() {
        return true;
    }

    @Override
    public void setItemUnlocked(int index, boolean unlocked) {

    }

    @Override
    public String getModelName() {
        return this.modelName;
    }

    @Override
    public String getTicCode() {
        return this.ticCode;
    }

    @Override
    public String getThumbPath(int resGroup) {
        // resGroup indexes the list parsed from the JSON, and an index past its end throws. With
        // prefix P and entry "a.png", the result is P + "img" + separator + "a.png".
        return this.pathPrefix + "img" + File.separator + this.thumbPaths[resGroup];
    }

    @Override
    public String getPath(int resGroup) {
        return this.pathPrefix + "img" + File.separator + this.stickerPaths[resGroup];
    }

    @Override
    public BaseItem.Type getType() {

        return BaseItem.Type.STICKER_ASSETS;
    }
}
