/*
 * A Glide model loader for string models. Strings starting with http go to HttpStreamFetcher and
 * all other strings go to LocalStreamFetcher, and both are cached under the string itself as the
 * key. It claims only strings that StickerCache or ImageCache recognize as image paths. The nested
 * factory creates a new loader on each build and keeps no state.
 */
package app.editor;

import java.io.InputStream;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.signature.ObjectKey;

public class StringStreamLoader implements ModelLoader<String, InputStream> {

    public static class StringStreamLoaderFactory
            implements ModelLoaderFactory<String, InputStream> {

        @Override
        public ModelLoader<String, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new StringStreamLoader();
        }

        @Override
        public void teardown() {
        }
    }

    @Override
    public LoadData<InputStream> buildLoadData(String model, int width, int height, Options options) {
        // The http prefix also matches https strings.
        if (model.startsWith("http")) {
            return new LoadData<InputStream>(
                    new ObjectKey(model),
                    new HttpStreamFetcher(model));
        } else {
            return new LoadData<InputStream>(
                    new ObjectKey(model),
                    new LocalStreamFetcher(model));
        }
    }

    @Override
    public boolean handles(String model) {
        return StickerCache.isImagePath(model)
                || ImageCache.isImagePath(model);
    }
}
