package app.editor;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A text layer of a collage template ("TextLayer" in its config): the text, its font id (a file
 * under font_img/), colour, size relative to the layout scale, alignment and its rect in template
 * pixels as [left, top, right, bottom]. Missing keys keep the defaults.
 */
public class TextElement {
    public String text = "";
    public String font;
    public int color = Color.BLACK;
    public float textSize = 40f;
    public String align;
    public Rect rect;
    public boolean colorFilterEnabled = true;

    public TextElement(JSONObject object, String path) {
        text = object.optString("text", text);
        font = object.optString("font", null);
        textSize = (float) object.optDouble("size", textSize);
        align = object.optString("align", "left");
        colorFilterEnabled = object.optBoolean("color_filter_enabled", true);
        try {
            color = Color.parseColor(object.optString("color", "#000000"));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            JSONArray array = object.getJSONArray("rect");
            rect = new Rect(array.getInt(0), array.getInt(1), array.getInt(2), array.getInt(3));
        } catch (IllegalArgumentException | JSONException e) {
            e.printStackTrace();
        }
    }

    public String getText() {
        return text;
    }

    public String getFont() {
        return font;
    }

    public int getColor() {
        return color;
    }

    public float getTextSize() {
        return textSize;
    }

    public Rect getRect() {
        return rect;
    }

    public boolean isColorFilterEnabled() {
        return colorFilterEnabled;
    }

    /**
     * The alignment as Gravity flags, vertically centred: "center", "right" or left otherwise.
     */
    public int getGravityFlag() {
        if ("center".equals(align)) {
            return Gravity.CENTER;
        }
        if ("right".equals(align)) {
            return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        }
        return Gravity.LEFT | Gravity.CENTER_VERTICAL;
    }
}
