/*
 * Holds a resource item's model, picture, mask and code names read from short JSON keys, and
 * builds file paths by putting pathPrefix in front of them. parseFields and toJson share the same
 * keys, except that toJson adds "mi" and does not write "pf".
 */
package app.editor;

import com.teldato.resstore.model.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResourceItem2 extends BaseItem {
    public String micCode;
    public String ticCode;
    public String bzCode;
    public String modelName;
    public String pathPrefix;
    public String pictureId;
    public String maskName;

    public ResourceItem2(final JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    @Override
    public void parseFields(final JSONObject jsonObject) {
        // Each optString falls back to the field's current value, so a missing key leaves that
        // field unchanged.
        modelName = jsonObject.optString("mn", modelName);
        pictureId = jsonObject.optString("pi", pictureId);
        maskName = jsonObject.optString("mb", maskName);
        bzCode = jsonObject.optString("bz", bzCode);
        ticCode = jsonObject.optString("tic", ticCode);
        micCode = jsonObject.optString("mic", micCode);
        pathPrefix = jsonObject.optString("pf", pathPrefix);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("mi", itemId);
        json.put("mn", modelName);
        json.put("tic", ticCode);
        // Written through getPictureId, so a subclass override changes what is stored.
        json.put("pi", getPictureId());
        json.put("bz", bzCode);
        json.put("mic", micCode);
        json.put("mb", maskName);
        return json;
    }

    public String getMaskPath() {
        // A null prefix or name shows up as the text "null" in the joined path, by Java string
        // concatenation.
        return pathPrefix + maskName;
    }

    public String getMicPath() {
        return pathPrefix + micCode;
    }

    public String getPictureId() {
        return pictureId;
    }

    public String getModelName() {
        return modelName;
    }
      
    public String getTicCode() {
        return ticCode;
    }

    public String getBzPath() {
        return pathPrefix + bzCode;
    }
    
    public void setPictureId(String id) {
        pictureId = id;
    }
}
