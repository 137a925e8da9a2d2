/*
 * Builds the JSON descriptions that resource items parse from files on disk, and decrypts
 * Base64-encoded AES strings held in JSON fields. fillJson picks a plain file listing for sticker
 * items and a brush config for all other items, then hands the result to parseFields. Both decrypt
 * helpers go through decryptString, which Base64-decodes the field, decrypts it with a fixed key
 * through CryptoUtils.decryptAes and reads the bytes as UTF-8.
 */
package app.editor;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EncryptedJsonUtils
{
    public static void fillJson(ResourceItem2 item)
    {
        JSONObject jsonObject = null;
        try
        {
            jsonObject = item instanceof StickerItem2 ? buildFileListJson(new File(
                    StickerCache.getImageDirPath(item.getItemId())))
                    : buildBrushConfigJson(new File(ImageCache.getImagePath(item.getItemId())));
            item.parseFields(jsonObject);
        }
        catch (JSONException e)
        {

        }
    }
    
    public static JSONObject getDecryptedJsonObject(JSONObject json, String key)
            throws JSONException, GeneralSecurityException
    {
        return new JSONObject(decryptString(json, key));
    }

    public static JSONArray getDecryptedJsonArray(JSONObject json, String key)
            throws JSONException, GeneralSecurityException
    {
        return new JSONArray(decryptString(json, key));
    }

    public static String decryptString(JSONObject json, String key) throws JSONException,
            GeneralSecurityException
    {
        String base64String = json.getString(key);
        byte[] data = Base64.decode(base64String, Base64.DEFAULT);
        byte[] keyData = Base64.decode("ygrdTSp5alelxtAWxIIVtQ==", Base64.DEFAULT);
        byte[] decryptedData = CryptoUtils.decryptAes(data, keyData);
        return new String(decryptedData, Charset.forName("utf8"));
    }

    public static JSONObject buildBrushConfigJson(File brushDir) throws JSONException
    {
        if (!brushDir.exists())
        {
            throw new JSONException("file not exist");
        }

        JSONObject configObj = new JSONObject();

        // every entry except the "config" file
        String[] files = brushDir.list();
        // The array is one shorter than the listing because the directory is expected to hold
        // exactly one entry named config. The other names keep their listing order.
        String[] brushFiles = new String[files.length - 1];
        int ind = 0;
        for (int i = 0; i < files.length; i++)
        {
            if (!files[i].equals("config"))
            {
                brushFiles[ind++] = files[i];
            }
        }

        StringBuilder configString = FileReader.readText(new File(brushDir
                .getAbsolutePath() + File.separator + "config"));
        JSONObject jo = new JSONObject(configString.toString());
        // optInt and optString fall back to 0 and to an empty string when a key is absent. A
        // missing colour therefore leaves brushcolor out of the result.
        int brushtype = jo.optInt("brushtype");
        int space = jo.optInt("space");
        String brushcolor = jo.optString("brushcolor");

        configObj.put("brushtype", brushtype);
        configObj.put("space", space);
        if (!TextUtils.isEmpty(brushcolor))
        {
            // parseColor turns a string such as "#FF0000" into the packed int -65536.
            configObj.put("brushcolor", Color.parseColor(brushcolor));
        }

        JSONArray array = JsonUtils.toJsonArray(brushFiles);
        // mdb and mds are given the same JSONArray instance.
        configObj.put("mdb", array);
        configObj.put("mds", array);
        return configObj;
    }

    public static JSONObject buildFileListJson(File dir) throws JSONException
    {
        if (!dir.exists())
        {
            throw new JSONException("file not exist");
        }

        JSONObject configObj = new JSONObject();

        JSONArray fileArray = JsonUtils.toJsonArray(dir.list());
        configObj.put("mdb", fileArray);
        configObj.put("mds", fileArray);
        return configObj;
    }
}
