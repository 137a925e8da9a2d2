/*
 * Sticker pack model parsed from and written back to JSON. It holds parallel arrays of sticker and
 * thumbnail paths plus a per-sticker unlock flag, and a pack-wide unlocked flag that overrides
 * every per-sticker flag. Path lookups resolve locked stickers against pathPrefix and unlocked
 * ones through StickerCache. setItemUnlocked keeps the pack flag equal to whether every
 * per-sticker flag is set.
 */
package app.editor;

import com.teldato.resstore.model.BaseItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerItem2 extends ResourceItem2 {

    /**
     * Parallel arrays: index i of each names the same sticker.
     */
    public String[] stickerPaths, thumbPaths;

    /**
     * Per-sticker unlock flags, one for each index of the two path arrays.
     */
    public boolean[] selectedFlags;

    public boolean unlocked;

    public StickerItem2(JSONObject itemJson) throws JSONException {
        super(itemJson);
    }

    // 子类重写这个函数，在这里parse
    @Override
    public void parseFields(JSONObject jsonObj) {
        super.parseFields(jsonObj);

        JSONArray jsonArray;
        // A missing array leaves the field untouched, and optString yields "" for an absent
        // element.
        jsonArray = jsonObj.optJSONArray("mds");
        if (jsonArray != null) {
            stickerPaths = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                stickerPaths[i] = jsonArray.optString(i);
            }
        }

        jsonArray = jsonObj.optJSONArray("mdb");
        if (jsonArray != null) {
            thumbPaths = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                thumbPaths[i] = jsonArray.optString(i);
            }
        }

        // Flags are created only when both arrays are present. Lengths that differ throw, so a
        // half-matched pack is rejected.
        if (thumbPaths != null && stickerPaths != null) {
            if (thumbPaths.length != stickerPaths.length) {
                throw new RuntimeException("Error: thumb mis-match");
            }
            selectedFlags = new boolean[thumbPaths.length];
        }
    }

    // 子类重写这个函数
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        // Writes the same keys parseFields reads back, along with the prefix under "pf".
        json.put("pf", pathPrefix);
        json.put("mdb", JsonUtils.toJsonArray(thumbPaths));
        json.put("mds", JsonUtils.toJsonArray(stickerPaths));
        return json;
    }

    /* About deco */

    public int getThumbCount() {
        // Returns -1 when no thumbnail array was parsed, which is distinct from 0 for an empty
        // array.
        if (thumbPaths == null)
            return -1;
        return thumbPaths.length;
    }

    public String getThumbPath(int index) {
        // Locked stickers resolve to pathPrefix plus the relative name. Unlocked ones are resolved
        // through StickerCache.
        if (!isItemUnlocked(index))
            return pathPrefix + thumbPaths[index];
        else
            return StickerCache.getStickerImagePath(this, thumbPaths[index]);
    }

    public String getPath(int index) {
        if (!isItemUnlocked(index))
            return pathPrefix + stickerPaths[index];
        else
            return StickerCache.getStickerImagePath(this, stickerPaths[index]);
    }

    public BaseItem.Type getType() {
        return BaseItem.Type.STICKER;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    /**
     * Needs selectedFlags when the pack is locked, since the flag is read directly by index.
     */
    public boolean isItemUnlocked(int posIndex) {
        if (isUnlocked())
            return true;
        return selectedFlags[posIndex];
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    /**
     * Recomputes the pack flag only when this change could flip it. For example, flags {true,
     * true, false} on a locked pack, after setting index 2 true, are all true, so the pack becomes
     * unlocked. Clearing any flag on an unlocked pack locks it.
     */
    public void setItemUnlocked(int posIndex, boolean selected) {

        selectedFlags[posIndex] = selected;
        if ((!unlocked && selected) || (unlocked && !selected)) {
            for (boolean selectedFlag : selectedFlags) {
                if (!selectedFlag) {
                    unlocked = false;
                    return;
                }
            }
            unlocked = true;
        }
    }

    /**
     * Matches against thumbnail names; with duplicates the last match wins, and no match changes
     * nothing.
     */
    public void setUnlockedByName(String itemName, boolean unlocked) {
        int position = -1;
        for (int pos = 0; pos < thumbPaths.length; pos++) {
            if (thumbPaths[pos].equals(itemName)) {
                position = pos;
            }
        }

        if (position >= 0) {
            setItemUnlocked(position, unlocked);
        }
    }
}
