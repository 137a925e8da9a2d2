package app.editor;

import android.content.Context;

import org.json.JSONArray;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the one-key makeup suits from the asset makeup/suits.json: a JSON array of suits, each as
 * MakeupConfig2 reads it ({"icon", "index", "units": [{"id", "alpha", "type"}]}).
 */
public class MakeupParser {
    public static final String SUITS_ASSET = "makeup/suits.json";

    /**
     * The suits in file order; none when the asset is missing or unreadable.
     */
    public static List<MakeupConfig2> parse(Context context) {
        List<MakeupConfig2> suits = new ArrayList<MakeupConfig2>();
        try {
            InputStream in = context.getAssets().open(SUITS_ASSET);
            byte[] data = new byte[in.available()];
            int read = in.read(data);
            in.close();
            JSONArray array = new JSONArray(new String(data, 0, Math.max(read, 0), "UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                suits.add(new MakeupConfig2(array.getJSONObject(i).toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return suits;
    }

    /**
     * A copy whose unit list can change without touching suit's.
     */
    public static MakeupConfig2 copySuit(MakeupConfig2 suit) {
        return suit == null ? null : new MakeupConfig2(suit);
    }
}
