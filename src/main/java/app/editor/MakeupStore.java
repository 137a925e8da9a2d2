package app.editor;

import android.content.SharedPreferences;

import cn.fenlavo.motu.effectlib.MakeupConstants.MakeupType;
import cn.fenlavo.motu.effectlib.MakeupUnit;
import cn.garrilix.motu.photowonder.MainApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The makeup units a suit can name, kept in preferences by unit id (such as "lipstick_2"). Each
 * entry is a JSON object {"type": "lipstick", "values": [...]}, values as MakeupUnit reads them.
 */
public class MakeupStore {
    public static SharedPreferences prefs = MainApplication.getAppInstance()
            .getSharedPreferences("makeup_units", 0);

    /**
     * The unit of one entry, or null when the entry cannot be read.
     */
    public static MakeupUnit parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            MakeupType type = MakeupType.valueOf(object.getString("type").toUpperCase());
            JSONArray array = object.getJSONArray("values");
            String[] values = new String[array.length()];
            for (int i = 0; i < values.length; i++) {
                values[i] = array.getString(i);
            }
            return new MakeupUnit(type, values);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
