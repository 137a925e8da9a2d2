/*
 * Sticker item for a local thumbnail history. createHistory wraps a list of paths in the JSON that
 * the parent constructor reads. The constructor marks each item unlocked, and its full path is the
 * same as its thumbnail path.
 */
package app.editor;

import com.teldato.resstore.model.BaseItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerHistory extends StickerItem2 {
    public static StickerHistory createHistory(List<String> thumbPaths) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mi", "lcl_st_hist");
        jsonObject.put("mdb", new JSONArray(thumbPaths));
        return new StickerHistory(jsonObject);
    }

    @Override
    public BaseItem.Type getType() {
        return BaseItem.Type.STICKER_HISTORY;
    }

    public StickerHistory(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        setUnlocked(true);
    }

    @Override
    public String getThumbPath(int index) {
        // Indexes the thumbPaths array set by the parent; an index outside the array throws.
        return this.thumbPaths[index];
    }

    @Override
    public String getPath(int index) {
        return getThumbPath(index);
    }
}
