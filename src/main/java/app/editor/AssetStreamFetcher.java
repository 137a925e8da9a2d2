/*
 * Opens a path inside the app's packaged assets as an InputStream for Glide's asset loading.
 * Glide's AssetPathFetcher decides when loadResource opens the stream and when close releases it.
 */
package app.editor;

import android.content.res.AssetManager;

import com.bumptech.glide.load.data.AssetPathFetcher;

import java.io.IOException;
import java.io.InputStream;

public class AssetStreamFetcher extends AssetPathFetcher<InputStream> {
    public AssetStreamFetcher(AssetManager assetManager, String assetPath) {
        super(assetManager, assetPath);
    }

    @Override
    public void close(InputStream data) throws IOException {
        data.close();
    }

    @Override
    public Class<InputStream> getDataClass() {
        // Tells Glide what type of data this fetcher produces, so it can pick decoders that read
        // streams.
        return InputStream.class;
    }

    @Override
    public InputStream loadResource(AssetManager assetManager, String path) throws IOException {
        return assetManager.open(path);
    }
}
