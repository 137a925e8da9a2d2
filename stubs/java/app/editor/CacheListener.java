package app.editor;

import java.io.File;

/**
 * Part of the video cache stand-in (see CacheServer): hears how much of a URL is cached.
 */
public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
