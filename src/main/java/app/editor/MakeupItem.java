/*
 * Reads a makeup resource's name, count and id list from JSON. create builds an item from an id, a
 * name and a sticker list, writing the same "cn" and "mis" keys that parseFields reads.
 */
package app.editor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MakeupItem extends ResourceItem {
    public MakeupItem(JSONObject json) throws JSONException {
        super(json);
    }

    @Override
    public void parseFields(JSONObject json) throws JSONException {
        // Takes "cn" when present, otherwise "mn", otherwise optString's empty-string default.
        name = json.optString("cn", json.optString("mn"));
        // A missing "mc" gives 0.
        count = json.optInt("mc");
        ids = JsonUtils.getStringArray(json, "mis");
    }

    public static MakeupItem create(String id, String name, ArrayList<StickerItem2> stickers) {
        final JSONObject json = new JSONObject();
        try {
            json.put("ci", id);
            json.put("cn", name);
            final JSONArray token = new JSONArray();
            final JSONArray lrtoken = new JSONArray();
            if (stickers != null) {
                for (StickerItem2 s : stickers) {
                    token.put(s.getItemId());
                    lrtoken.put(s.getItemId());
                }
            }
            // A null or empty sticker list leaves "mis" out of the JSON entirely.
            if (token.length() > 0) {
                json.put("mis", token);
            }
            return new MakeupItem(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
