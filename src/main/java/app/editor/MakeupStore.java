package app.editor;

import android.content.Context;
import android.content.SharedPreferences;

import cn.fenlavo.motu.effectlib.MakeupConstants.MakeupType;
import cn.fenlavo.motu.effectlib.MakeupUnit;
import cn.garrilix.motu.photowonder.MainApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Locale;

/**
 * The makeup units a suit can name, kept in preferences by unit id (such as "lipstick_2"). Each
 * entry is a JSON object {"type": "lipstick", "values": [...]}, values as MakeupUnit reads them.
 * The units of the bundled asset makeup/units.json (entries by id) are put there on first use.
 */
public class MakeupStore {
    public static SharedPreferences prefs = seed(MainApplication.getAppInstance()
            .getSharedPreferences("makeup_units", Context.MODE_PRIVATE));

    /**
     * Puts each bundled unit that prefs lacks into prefs, and returns prefs.
     */
    public static SharedPreferences seed(SharedPreferences prefs) {
        try {
            JSONObject units = new JSONObject(AppUtils.readAssetText(MainApplication.getAppInstance(), "makeup/units.json"));
            SharedPreferences.Editor editor = prefs.edit();
            for (Iterator<String> ids = units.keys(); ids.hasNext(); ) {
                String id = ids.next();
                if (!prefs.contains(id)) {
                    editor.putString(id, units.getJSONObject(id).toString());
                }
            }
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return prefs;
    }

    /**
     * The unit of one entry, or null when the entry cannot be read.
     */
    public static MakeupUnit parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            MakeupType type = MakeupType.valueOf(object.getString("type").toUpperCase(Locale.ROOT));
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
