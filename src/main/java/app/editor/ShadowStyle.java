/*
 * Builds a text style either from a TypedArray read by index or from a JSON string. Only the data
 * text and the left, top and right rect values are kept. A null dataText after the JSON
 * constructor marks a failed parse.
 */
package app.editor;

import android.content.res.TypedArray;
import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShadowStyle {

    public String dataText;
    public int progress;

    public float rectLeft;
    public float rectTop;
    public float rectRight;

    public ShadowStyle(TypedArray styledAttrs) {

        // The indices are fixed: 0 is the data text, 1 the text colour, 2 the shadow colour, 3 to
        // 5 the shadow radius and offsets, and 6 to 9 the rect.
        this.dataText = styledAttrs.getString(0);
        int idx = 1 + 0;
        final int textColor = styledAttrs.getColor(idx++, 0);
        final int shadowColor = styledAttrs.getColor(idx++, 0);
        int radius = (int) styledAttrs.getFloat(idx++, 0);
        int shadowX = (int) styledAttrs.getFloat(idx++, 0);
        int shadowY = (int) styledAttrs.getFloat(idx++, 0);

        this.rectLeft = styledAttrs.getFloat(idx++, 0);
        this.rectTop = styledAttrs.getFloat(idx++, 0);
        this.rectRight = styledAttrs.getFloat(idx++, 0);
        float bottom = styledAttrs.getFloat(idx++, 0);
    }

    public ShadowStyle(String response) {
        try {
            final JSONObject jObj = new JSONObject(response);
            final JSONArray waves = jObj.optJSONArray("data");
            // A missing data array makes waves null, and the resulting NullPointerException lands
            // in the general catch below.
            this.dataText = waves.getString(0);
            final String text = jObj.optString("text");
            // parseColor throws IllegalArgumentException on a bad or empty colour, which also ends
            // in the general catch with dataText set to null.
            Color.parseColor(text);
            final String shadow = jObj.optString("shadowcolor");
            Color.parseColor(shadow);

            final int shadowRadius = jObj.optInt("shadowradius");
            final int shadowX = jObj.optInt("shadowx");
            final int shadowY = jObj.optInt("shadowy");

            final JSONArray rect = jObj.optJSONArray("rect");
            if (rect != null && rect.length() == 4) {
                this.rectLeft = (float) rect.getDouble(0);
                this.rectTop = (float) rect.getDouble(1);
                this.rectRight = (float) rect.getDouble(2);
                float rectBottom = (float) rect.getDouble(3);
            } else {
                // Without a four-element rect, the defaults are left 0, top 0 and right 1.
                this.rectLeft = 0;
                this.rectTop = 0;
                this.rectRight = 1;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            this.dataText = null;
        } catch (Exception e) {
            e.printStackTrace();
            this.dataText = null;
        }
    }

    public void setProgress(int i) {

    }
}
