/*
 * Tracks installed sticker packs through static state that init sets: a pack directory under the
 * files dir, a cache directory and the SharedPreferences file every other method reads. Each
 * installed pack keeps its JSON under a prefixed key plus an entry in a comma-joined id list;
 * loadStickers rebuilds items from these records, unlocks them from what exists on disk, and
 * appends packs from an optional extra directory. Two cached data strings are kept with a
 * timestamp and dropped once older than a day.
 */
package app.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerCache {


    /**
     * 当前已安装的贴纸ID
     */
    private static final String KEY_STICKERS = "s";

    /**
     * 获取贴纸JSON信息
     *
     * 连同ID
     */
    private static final String KEY_PREFIX_STICKER = "st_";


    /**
     * All stay null until init runs.
     */
    public static String extraStickerPath;
    public static File stickerDir;
    public static String stickerRootPath;
    public static String stickerCachePath;
    public static SharedPreferences stickerPrefs;


    private static final String KEY_PREFIX_STICKER_CACHE = "sti_ca";

    private static final String KEY_PREFIX_BA_CACHE = KEY_PREFIX_STICKER_CACHE + "_da_ba";

    private static final String KEY_PREFIX_CT_CACHE = KEY_PREFIX_STICKER_CACHE + "_da_ct";

    private static final String KEY_CACHE_TIME = KEY_PREFIX_STICKER_CACHE + "_ti";

    /**
     * 86,400,000; the int product fits before widening to long.
     */
    private static final long MILLIS_DAY = 1000 * 60 * 60 * 24;



    /**
     * Locked packs use a _part suffix, so id 42 maps to folder 42_part when locked and 42 when
     * unlocked, with img added under it.
     */
    public static String getStickerDirPath(StickerItem2 item) {
        String suffix = item.isUnlocked() ? "" : "_part";
        FileReader.PathBuilder pathBuilder = new FileReader.PathBuilder(stickerRootPath);
        pathBuilder.addDir(item.getItemId() + suffix);
        return pathBuilder.getPath("img");
    }

    public static String getImageDirPath(String pkgName) {
        FileReader.PathBuilder pathBuilder = new FileReader.PathBuilder(stickerRootPath);
        pathBuilder.addDir(pkgName);
        return pathBuilder.getPath("img");
    }

    public static File getCachePath(String key) {
        // Named by the key's hashCode: key "a" gives 97.
        String path = new FileReader.PathBuilder(stickerCachePath).getPath(String.valueOf(key.hashCode()));
        return new File(path);
    }



    public static String getCacheDataBa(){
        return stickerPrefs.getString(KEY_PREFIX_BA_CACHE,null);
    }

    public static String getCacheDataCt(){
        return stickerPrefs.getString(KEY_PREFIX_CT_CACHE,null);
    }


    public static void setCacheDataBa(String data){
        stickerPrefs.edit().putString(KEY_PREFIX_BA_CACHE,data).apply();
    }

    public static void setCacheDataCt(String data){
        stickerPrefs.edit().putString(KEY_PREFIX_CT_CACHE,data).apply();
    }

    public static void setCacheTime(long time){
        stickerPrefs.edit().putLong(KEY_CACHE_TIME,time).apply();
    }

    public static long getCacheTime(){
        return stickerPrefs.getLong(KEY_CACHE_TIME,0);
    }

    /**
     * Valid only when both strings are non-empty and the stored time is at most one day old.
     * Expiry clears both strings, so later checks fail on emptiness. With no time ever stored it
     * reads 0, so non-empty data still counts as expired.
     */
    public static boolean isCacheValid(){

        if(TextUtils.isEmpty(StickerCache.getCacheDataCt()) || TextUtils.isEmpty(StickerCache.getCacheDataBa())){
            return false;
        }

        long time = getCacheTime();
        long current = System.currentTimeMillis();
        if(current - time > MILLIS_DAY){
            setCacheDataBa(null);
            setCacheDataCt(null);
            return false;
        }
        return true;
    }





    /**
     * Needs both the stored JSON and the pack folder under stickerDir.
     */
    public static boolean isStickerStored(String pkgName) {
        if (stickerPrefs.getString(StickerCache.KEY_PREFIX_STICKER + pkgName, null) != null) {
            File packagePath = new File(stickerDir, pkgName);
            if (packagePath.exists()) {
                return true;
            }
        }
        return false;
    }

    public static void saveStickerJson(StickerItem2 stickerItem) {
        stickerPrefs.edit().putString(StickerCache.KEY_PREFIX_STICKER + stickerItem.getItemId(),
                stickerItem.toString()).apply();
    }



    /**
     * Builds an item for a folder without stored JSON: each file in img becomes "/img/<name>", and
     * the same array fills mdb and mds. Returns null when the folder or its img subfolder is
     * missing, or when building the JSON fails.
     */
    public static StickerItem2 loadSticker(String stickerPath, String id) {
        String path = stickerPath + File.separator + id;
        File stickerDir = new File(path);
        if (!stickerDir.exists()) {
            return null;
        }
        File staticImageDir = new File(stickerDir, "img");
        if (!staticImageDir.exists()) {
            return null;
        }
        String[] imageIds = staticImageDir.list();
        JSONObject jsonObject = new JSONObject();
        List<String> imgIds = new ArrayList<>();
        int size = imageIds.length;
        for (int i = 0; i < size; i++) {
            imgIds.add("/img/" + imageIds[i]);
        }
        try {
            jsonObject.put("mi", id);
            jsonObject.put("pf", path);
            jsonObject.put("mic", "/index.png");
            JSONArray arrayid = new JSONArray(imgIds);
            jsonObject.put("mdb", arrayid);
            jsonObject.put("mds", arrayid);
            return new JsonStringArrayParam(jsonObject);
        } catch (JSONException e) {

        }
        return null;
    }




    /**
     * Null when no id was ever saved.
     */
    public static String[] readStickerIds() {
        String sticker;
        sticker = stickerPrefs.getString(StickerCache.KEY_STICKERS, null);
        if (sticker != null) {
            return sticker.split(",");
        }
        return null;
    }

    /**
     * The JSON is saved before the duplicate check, so re-adding a known id refreshes its JSON
     * without changing the list. A new id goes first: adding c to "a,b" gives "c,a,b".
     */
    public static void addSticker(StickerItem2 stickerItem) {
        if (stickerItem == null) {
            return;
        }

        stickerItem.setUnlocked(true);
        EncryptedJsonUtils.fillJson(stickerItem);
        saveStickerJson(stickerItem);
        String[] stickerIds = readStickerIds();
        // An empty list makes the join below write just the new id.
        if (stickerIds == null) {
            stickerIds = new String[0];
        } else if (stickerIds != null) {
            String id = stickerItem.getItemId();

            int size = stickerIds.length;
            for (int i = 0; i < size; i++) {

                if (stickerIds[i].equals(id)) {
                    return;
                }
            }
        }
        String id = stickerItem.getItemId();

        StringBuilder builder = new StringBuilder(id);

        int length = stickerIds.length;
        for (int i = 0; i < length; i++) {
            String stickerId = stickerIds[i];

            builder.append(",").append(stickerId);
        }
        String joinedIds = builder.toString();
        stickerPrefs.edit().putString(StickerCache.KEY_STICKERS, joinedIds).apply();
    }

    /**
     * Packs and cache use the same hidden folder name under the files and cache dirs.
     */
    public static void init(Context context, String extraPath) {
        context = context.getApplicationContext();
        extraStickerPath = extraPath;
        stickerDir = new File(context.getFilesDir(), ".rs3915392");
        stickerRootPath = stickerDir.getAbsolutePath();
        File cacheDir = new File(context.getCacheDir(), ".rs3915392");
        stickerCachePath = cacheDir.getAbsolutePath();
        stickerPrefs = context.getSharedPreferences("rs_sch", Context.MODE_PRIVATE);
    }

    public static FileReader.PathBuilder buildStickerPathBuilder(StickerItem2 stickerItem) {
        String suffix = stickerItem.isUnlocked() ? "" : "_part";
        FileReader.PathBuilder pathBuilder = new FileReader.PathBuilder(stickerRootPath);
        pathBuilder.addDir(stickerItem.getItemId() + suffix);
        return pathBuilder;
    }

    public static String getStickerImagePath(StickerItem2 stickerItem, String imageId) {
        FileReader.PathBuilder pathBuilder = buildStickerPathBuilder(stickerItem);
        pathBuilder.addDir("img");
        return pathBuilder.getPath(imageId);
    }

    /**
     * True when the path contains stickerRootPath and its second-last segment is img, as in
     * .../42/img/a.png.
     */
    public static boolean isImagePath(String imgPath) {
        if (!TextUtils.isEmpty(imgPath) && imgPath.contains(StickerCache.stickerRootPath)) {
            String[] imgRelativePath = imgPath.split(File.separator);
            return imgRelativePath[imgRelativePath.length - 2].equals("img");
        }
        return false;
    }




    public static String readStickerJson(String pkgName) {
        return stickerPrefs.getString(StickerCache.KEY_PREFIX_STICKER + pkgName, null);

    }

    /**
     * Stored ids come first, in list order. A pack whose folder exists is unlocked whole;
     * otherwise each file in the folder from getStickerDirPath unlocks that entry by name, and a
     * pack without that folder is dropped. A JSON parse error ends the loop, returning what was
     * collected and skipping the extra packs.
     */
    public static ArrayList<StickerItem2> loadStickers(Context context) {
        ArrayList<StickerItem2> localResult = new ArrayList<>();
        String ids[] = StickerCache.readStickerIds();
        if (ids == null) {
            // no store pack saved yet: the extra packs are still read
            ids = new String[0];
        }
        try {

            for (String id : ids) {

                String json = readStickerJson(id);
                if (json != null) {
                    JSONObject jsonObject = new JSONObject(json);
                    StickerItem2 sticker = ItemRepository.getInstance().saveItem(jsonObject);
                    File dir = new File(stickerDir, id);

                    if (dir.exists()) {
                        sticker.setUnlocked(true);
                        localResult.add(sticker);
                    } else {
                        String imageDir = getStickerDirPath(sticker);
                        File imgDir = new File(imageDir);
                        String[] itemMaterialIds = imgDir.list();
                        if (itemMaterialIds != null) {
                            for (String itemMaterialId : itemMaterialIds) {
                                sticker.setUnlockedByName(itemMaterialId, true);
                            }
                            localResult.add(sticker);
                        }
                    }

                }

            }

            if (!TextUtils.isEmpty(StickerCache.extraStickerPath)) {
                List<StickerItem2> localStickers = StickerCache.loadExtraStickers(StickerCache.extraStickerPath);
                localResult.addAll(localStickers);
            }
        } catch (JSONException e) {

        }

        return localResult;
    }

    /**
     * Each child of the folder becomes an unlocked item, reusing the repository item with that
     * name when present; children that cannot be built are skipped.
     */
    public static List<StickerItem2> loadExtraStickers(String stickerPath) {
        File stickerDir = new File(stickerPath);
        List<StickerItem2> stickerItems = new ArrayList<>();
        if (!stickerDir.exists()) {
            return stickerItems;
        }
        String files[] = stickerDir.list();
        for (String file : files) {

            // the same pack stays the same item, so lists merged later see it as already shown
            StickerItem2 stickerItem = ItemRepository.getInstance().getItem(file);
            if (stickerItem == null) {
                stickerItem = loadSticker(stickerPath, file);
            }
            if (stickerItem != null) {
                stickerItem.setUnlocked(true);
                stickerItems.add(stickerItem);
            }
        }
        return stickerItems;
    }

}
