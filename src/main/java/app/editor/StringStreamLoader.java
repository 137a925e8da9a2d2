package app.editor;

import java.io.InputStream;

public class StringStreamLoader implements xy<String, InputStream> {

    public static class StringStreamLoaderFactory
            implements yy<String, InputStream> {

        @Override
        public xy<String, InputStream> b(bz multiFactory) {
            return new StringStreamLoader();
        }
    }

    @Override
    public a_2<InputStream> a(String model, int width, int height, pv options) {
        if (model.startsWith("http")) {
            return new a_2<InputStream>(
                    new t30(model),
                    new HttpStreamFetcher(model));
        } else {
            return new a_2<InputStream>(
                    new t30(model),
                    new LocalStreamFetcher(model));
        }
    }

    @Override
    public boolean b(String model) {
        return StickerCache.isImagePath(model)
                || ImageCache.isImagePath(model);
    }
}
