/*
 * Base for JSON-backed store items: the constructor reads the shared id and hands the same object
 * to each subclass's parseFields, and toJson writes the id back under the same "mi" key.
 */
package com.teldato.resstore.model;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseItem {

    public enum Type {
        STICKER,
        STICKER_ASSETS,
        STICKER_CATEGORY,
        STICKER_HISTORY
    }

    public String itemId;

    /**
     * With null json, itemId stays null and parseFields is not called; a missing "mi" key gives
     * "-1".
     */
    public BaseItem(JSONObject json) throws JSONException {
        if (json != null) {
            this.itemId = json.optString("mi", "-1");
            parseFields(json);
        }
    }

    public abstract void parseFields(JSONObject json) throws JSONException;

    public String getItemId() {
        return itemId;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("mi", itemId);
        return json;
    }

    @Override
    public String toString() {
        try {
            final JSONObject json = toJson();
            if (json != null) {
                return json.toString();
            }
        } catch (JSONException e) {
        }
        // Returned when toJson throws or gives null.
        return "null";
    }
}
