/*
 * Finds a face in a bitmap by uploading it to the configured /face endpoint and parsing the first
 * face in the JSON reply. A SharedPreferences cache is keyed by the bitmap hash, so a repeated
 * image can skip the upload. init must run first to set prefs; without it, every call skips both
 * the cache read and the cache write and uploads. detectFace tries the cache and falls back to
 * requestFaceCloud, which stores the raw reply and trims the cache before parsing. Faces reach
 * DetectCallback through WorkerHandler's postToMain, and failures are sent as stat events by
 * sendErrorEvent.
 */
package app.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zalratec.funface.idl.FFFaceModelCloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import cn.garrilix.motu.photowonder.MainApplication;

public class CloudFaceDetector {

    /**
     * Null until init runs; holds the "bl" hash list and one "c"-prefixed raw reply per hashed
     * bitmap.
     */
    public static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("ff_fc", Context.MODE_PRIVATE);
    }

    /**
     * From the upload path onDetected can receive null, when the reply is null or does not parse;
     * a cache hit only ever delivers a non-null face.
     */
    public interface DetectCallback {
        void onDetected(FFFaceModelCloud face);
    }

    public static SharedPreferences getPrefs() {
        return prefs;
    }

    public static void reportError(String msg) {
        sendErrorEvent(msg);
    }

    public static FFFaceModelCloud parseFaceResponse(Bitmap bitmap, String response, DetectCallback callback) {
        return parseFaceResult(bitmap, response, callback);
    }

    public static void detectFace(final Bitmap bitmap, final DetectCallback callback) {
        if (prefs != null) {
            prefs.getString("bl", "").split(",");
            String cacheKey = "c" + BitmapUtils3.hashBitmap(bitmap);
            String cached = prefs.getString(cacheKey, null);
            if (!TextUtils.isEmpty(cached)) {
                FFFaceModelCloud face = parseFaceResult(bitmap, cached, callback);
                // Returns early only when the cached reply parses and a callback exists; a cached
                // reply that fails to parse, or a call with no callback, falls through to a fresh
                // upload.
                if (face != null && callback != null) {
                    WorkerHandler.getInstance().postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDetected(face);
                        }
                    });
                    return;
                }
            }
        }
        requestFaceCloud(bitmap, callback);
    }

    public static void requestFaceCloud(final Bitmap bitmap, final DetectCallback callback) {
        final ImageUploader uploader = new ImageUploader();
        uploader.setCallback(new ImageUploader.UploadCallback() {
            @Override
            public void onResult(int code, String response) {
                if (DebugConfig.loggingEnabled) {
                    Logger.debug("DetectFaceInfoByRequest", "responseCode = " + code + ",message=" + response);
                }

                // A non-200 code is reported but does not stop the flow: a non-null body is still
                // cached and parsed below.
                if (200 != code) {
                    reportError("responseCode:" + code + "," + response);
                }

                if (response != null && getPrefs() != null) {
                    // "bl" holds the recent bitmap hashes; responses of hashes past the first 20 are evicted.
                    String cacheKey = String.valueOf(BitmapUtils3.hashBitmap(bitmap));
                    SharedPreferences.Editor editor = getPrefs().edit();
                    String oldBl = getPrefs().getString("bl", "");
                    String[] oldBlArr = oldBl.split(",");

                    StringBuilder newBlBuilder = new StringBuilder();
                    newBlBuilder.append(cacheKey).append(",");
                    // Example: with 25 old hashes, the new list is the new hash plus old entries 0
                    // to 19, 21 in all, and the replies of old entries 20 to 24 are removed. An
                    // empty "bl" splits into one empty string, which the isEmpty check skips.
                    int size = Math.min(oldBlArr.length, 20);
                    for (int i = 0; i < size; i++) {
                        String s = oldBlArr[i];
                        if (!TextUtils.isEmpty(s)) {
                            newBlBuilder.append(s).append(",");
                        }
                    }
                    for (int i = size; i < oldBlArr.length; i++) {
                        editor.remove("c" + oldBlArr[i]);
                    }
                    editor.putString("bl", newBlBuilder.toString());
                    editor.putString("c" + cacheKey, response);
                    editor.apply();
                }

                // The callback is posted even when face is null, so each upload result gives one
                // onDetected call whenever a callback is set.
                final FFFaceModelCloud face = response != null ? parseFaceResponse(bitmap, response, callback) : null;
                if (callback != null) {
                    WorkerHandler.getInstance().postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDetected(face);
                        }
                    });
                }
                uploader.setCallback(null);
            }
        });
        // Runs asynchronously; the URL is the configured base URL with "/face" appended.
        uploader.uploadBitmapAsync(bitmap, ConfigFetcher.getBaseUrl(AppContext.getContext()) + "/face");
    }

    /**
     * Picks a parser by the shape of "result". If it is an object with face_num above 0, face_list
     * is read with fromJson. If face_num is -1, including when "result" is an array rather than an
     * object, "result" is read as a list with fromJson72. Only the first face is used; a face_num
     * of 0 or another negative value, an empty list or a JSON error gives null and an error event.
     */
    public static FFFaceModelCloud parseFaceResult(Bitmap bitmap, String data, DetectCallback callback) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        try {
            JSONObject mainJson = new JSONObject(data);
            if (DebugConfig.loggingEnabled) {
                Logger.debug("DetectFaceInfoByRequest", mainJson.toString(2));
            }
            JSONObject resultJson = mainJson.optJSONObject("result");
            int faceNum = -1;
            if (resultJson != null) {
                faceNum = resultJson.optInt("face_num", -1);
            }
            if (faceNum > 0) {
                JSONArray faceList;
                faceList = resultJson.optJSONArray("face_list");
                if (DebugConfig.loggingEnabled) {
                    Logger.debug("DetectFaceInfoByRequest", "parsing v3: %s", faceList);
                }

                // isNull(0) is also true for an empty array, so an empty face_list falls through
                // to the failure event.
                if (faceList != null && !faceList.isNull(0)) {
                    FFFaceModelCloud face = FFFaceModelCloud.fromJson((JSONObject) faceList.get(0), bitmapWidth, bitmapHeight);
                    if (DebugConfig.loggingEnabled) {
                        Logger.debug("DetectFaceInfoByRequest", "parsed face v3: %s", face);
                    }
                    return face;
                }
            } else if (faceNum == -1) {
                if (DebugConfig.loggingEnabled) {
                    Logger.debug("DetectFaceInfoByRequest", "parsing v2...");
                }
                JSONArray faceList = mainJson.optJSONArray("result");
                if (faceList != null && !faceList.isNull(0)) {
                    FFFaceModelCloud face = FFFaceModelCloud.fromJson72((JSONObject) faceList.get(0), bitmapWidth, bitmapHeight);
                    if (DebugConfig.loggingEnabled) {
                        Logger.debug("DetectFaceInfoByRequest", "parsed face v2: %s", face);
                    }
                    return face;
                }
            } else if (DebugConfig.loggingEnabled) {
                Logger.debug("DetectFaceInfoByRequest", "parsed face failed: %s", mainJson);
            }
        } catch (JSONException e) {
            if (DebugConfig.loggingEnabled) {
                Logger.logError("DetectFaceInfoByRequest", " parse json exception. ", e);
            }
            sendErrorEvent(e.getMessage());
            return null;
        }

        // Reached by each path that parsed JSON but found no usable face; the whole raw reply goes
        // into the event.
        sendErrorEvent("Detect failed: " + data);
        return null;
    }

    /**
     * Sends a "sfks" stat event with "action" set to "show" and the message under "sfr"; a
     * JSONException while filling it is only logged, and the event is still sent.
     */
    public static void sendErrorEvent(String error) {
        JSONObject stat = new JSONObject();
        try {
            stat.put("action", "show");
            stat.put("sfr", error);
        } catch (JSONException e) {
            if (DebugConfig.loggingEnabled) {
                Logger.debug("DetectFaceInfoByRequest", e.getMessage());
            }
        }
        StatsReporter.reportEvent(MainApplication.getAppInstance(), "sfks", stat);
    }
}
