package app.editor;

import android.content.Context;

import java.io.IOException;
import java.util.Arrays;

/**
 * Asset helpers.
 */
public class AssetUtils {

    /**
     * The names in the asset folder path, in name order as a device lists them; null when the
     * assets can't be read.
     */
    public static String[] listFiles(Context context, String path) {
        try {
            String[] names = context.getAssets().list(path);
            if (names != null) {
                Arrays.sort(names);
            }
            return names;
        } catch (IOException e) {
            return null;
        }
    }
}
