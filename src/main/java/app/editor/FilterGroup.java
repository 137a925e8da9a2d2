package app.editor;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import com.selfie.beautycam.camera.makeup.R;

/**
 * The filter camera's "magic colour" entry: one list item that stands for a group of colour-keep
 * filters (red, purple, green, blue, orange), each built by FilterManager.createFilter from its key.
 */
public class FilterGroup extends ColorFilterInfo {

    private static final String[] KEYS = {"red_color", "purple_color", "green_color", "blue_color", "orange_color"};
    private static final String[] NAMES = {"Red", "Purple", "Green", "Blue", "Orange"};
    private static final int[] ICONS = {R.drawable.magic_color_red, R.drawable.magic_color_purple,
            R.drawable.magic_color_green, R.drawable.magic_color_blue, R.drawable.magic_color_orange};

    public List<ColorFilterInfo> filters = new ArrayList<ColorFilterInfo>();

    public FilterGroup(Context context, String key, String name, int iconResId) {
        super(key, name, iconResId, null);
        for (int i = 0; i < KEYS.length; i++) {
            filters.add(new ColorFilterInfo(KEYS[i], NAMES[i], ICONS[i], null));
        }
    }
}
