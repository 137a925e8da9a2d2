package app.editor;

import android.content.Context;

import java.io.File;

/**
 * Where the video cache (CacheServer) keeps its downloads: a folder in the app's cache.
 */
public class DownloaderFactory {

    public static File create(Context context) {
        return new File(context.getCacheDir(), "video-cache");
    }
}
