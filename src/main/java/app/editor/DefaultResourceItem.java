package app.editor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The empty category the store home shows in each row until the real groups arrive: no name and
 * no items.
 */
public class DefaultResourceItem extends ResourceItem {
    private static DefaultResourceItem instance;

    public DefaultResourceItem() throws JSONException {
        super(null);
        name = "";
        ids = new String[0];
    }

    public static synchronized DefaultResourceItem getInstance() {
        if (instance == null) {
            try {
                instance = new DefaultResourceItem();
            } catch (JSONException e) {
                // A null json parses nothing, so this cannot happen.
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    @Override
    public void parseFields(JSONObject json) {
    }
}
