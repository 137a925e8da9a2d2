/*
 * Keeps saved BrushItem records in SharedPreferences and their images under the app's files
 * directory. initialize must run first, because every other method reads the static paths and
 * prefs it sets. Each item's text is stored under "st_" plus its id, and the key "s" holds a
 * comma-separated id list with the newest id first. loadStoredItems walks that list and rebuilds
 * the items, setting their selection from what exists on disk.
 */
package app.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageCache {

    public static SharedPreferences prefs;
    public static File imageDir;
    public static String imageDirPath;
    public static String cacheDirPath;

    public static void initialize(Context context, final String defaultResource) {
        Context app = context.getApplicationContext();
        imageDir = new File(app.getFilesDir(), ".rs3915391");
        imageDirPath = imageDir.getAbsolutePath();
        cacheDirPath = new File(app.getCacheDir(), ".rs3915391").getAbsolutePath();
        prefs = app.getSharedPreferences("rsc_sch", Context.MODE_PRIVATE);
    }

    public static boolean isImagePath(String pathName) {
        if (TextUtils.isEmpty(pathName)) {
            return false;
        }
        // Accepts a path only when it lies inside the image directory and its parent folder is
        // named img. For example, imageDirPath/abc/img/1.png splits so that its last-but-one part
        // is img.
        if (pathName.contains(imageDirPath)) {
            String[] parts = pathName.split(File.separator);
            int count = parts.length;
            return parts[count - 2].equals("img");
        }
        return false;
    }

    public static void saveItemState(BrushItem item) {
        final String text = item.toString();
        prefs.edit().putString("st_" + item.getItemId(), text).apply();
    }

    public static void addItem(BrushItem item) {
        // The item is marked fully selected and its state saved before the id list is touched. So
        // a duplicate id still refreshes the stored text before the early return.
        EncryptedJsonUtils.fillJson(item);
        item.setAllSelected(true);
        saveItemState(item);
        String[] storedIds = getStoredIds();
        final String tagId = item.getItemId();
        if (storedIds == null) {
            storedIds = new String[0];
        } else {
            int count = storedIds.length;
            for (int i = 0; i < count; i++) {
                if (storedIds[i].equals(tagId)) return;
            }
        }
        // The new id goes first: stored "b,c" plus item a becomes "a,b,c".
        StringBuilder sb = new StringBuilder(tagId);
        for (String storedId : storedIds) {
            sb.append(",").append(storedId);
        }
        prefs.edit().putString("s", sb.toString()).apply();
    }

    public static File getCacheFile(String url) {
        // The file name is the decimal hashCode of the URL, which may be negative.
        return new File(new FileReader.PathBuilder(cacheDirPath).getPath(String.valueOf(url.hashCode())));
    }

    public static String[] getStoredIds() {
        final String ids = prefs.getString("s", null);
        if (ids != null) {
            return ids.split(",");
        }
        return null;
    }

    public static String getImagePath(String name) {
        FileReader.PathBuilder builder = new FileReader.PathBuilder(imageDirPath);
        builder.addDir(name);
        return builder.getPath("img");
    }

    public static String getItemDirPath(BrushItem item) {
        // A partly selected item uses a separate directory whose name is its toString followed by
        // _part.
        final String dirNamePart = item.isAllSelected() ? "" : "_part";
        FileReader.PathBuilder builder = new FileReader.PathBuilder(imageDirPath);
        builder.addDir(item + dirNamePart);
        return builder.getPath("img");
    }

    public static ArrayList<BrushItem> loadStoredItems(Context context) {
        ArrayList<BrushItem> result = new ArrayList<>();
        String[] ids = getStoredIds();
        if (ids == null) {
            return result;
        }
        // A JSONException from any entry ends the whole loop, so only the items parsed before it
        // are returned.
        try {
            for (String id : ids) {
                String json = prefs.getString("st_" + id, null);
                if (json != null) {
                    BrushItem item = MaterialManager.getInstance().parseItem(new JSONObject(json));
                    File inner = new File(imageDir, id);
                    // A directory named after the id means the whole item is present. Otherwise
                    // each file in the item's directory sets the flag of the same name, and an
                    // item with no such directory is left out.
                    if (inner.exists()) {
                        item.setAllSelected(true);
                        result.add(item);
                    } else {
                        String[] imgItems = new File(getItemDirPath(item)).list();
                        if (imgItems != null) {
                            for (String imageName : imgItems) {
                                item.setFlagByName(imageName, true);
                            }
                            result.add(item);
                        }
                    }
                }
            }
        } catch (JSONException e) {
        }
        return result;
    }

    public interface Callback {
        void onComplete();
    }

}
