package app.editor;

import com.teldato.resstore.model.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store category: its key ("ci"), its name and the ids of the items it lists. Subclasses read
 * the name, count and ids in parseFields; toJson writes them back in the same keys, so a cached
 * category parses again into an equal one.
 */
public abstract class ResourceItem extends BaseItem {
    public String key;
    public String name;
    public int count;
    public String[] ids;

    public ResourceItem(JSONObject json) throws JSONException {
        super(json);
        if (json != null) {
            key = json.optString("ci");
        }
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String[] getIds() {
        return ids;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("ci", key);
        json.put("cn", name);
        json.put("mc", count);
        if (ids != null) {
            json.put("mis", JsonUtils.toJsonArray(ids));
        }
        return json;
    }
}
