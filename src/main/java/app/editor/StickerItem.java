/*
 * A sticker item built from an empty JSON object, whose getType always reports STICKER. create
 * returns null instead of throwing if construction raises JSONException.
 */
package app.editor;

import com.teldato.resstore.model.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerItem extends StickerItem2 {
    public StickerItem() throws JSONException {
        super(new JSONObject());
    }

    public static StickerItem create() {
        try {
            return new StickerItem();
        } catch (JSONException e) {
        }
        return null;
    }

    @Override
    public BaseItem.Type getType() {
        return BaseItem.Type.STICKER;
    }
}
