/*
 * Lazily builds one CacheServer from the application context, with its cache directory supplied by
 * DownloaderFactory. Later calls return that same instance and ignore their context argument.
 */
package app.editor;

import android.content.Context;

public class ImageLoaderHolder {

    public static CacheServer instance;

    public static CacheServer getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            CacheServer.Builder builder = new CacheServer.Builder(appContext);
            builder.cacheDirectory(DownloaderFactory.create(context.getApplicationContext()));
            instance = builder.build();
        }
        return instance;
    }
}
