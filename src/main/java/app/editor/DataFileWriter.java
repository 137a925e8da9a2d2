/*
 * Adapts a Glide Encoder to the disk cache Writer interface. It holds the data and options,
 * encodes them into whatever file the cache passes to write, and returns the encoder's success
 * flag.
 */
package app.editor;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.cache.DiskCache;

import java.io.File;

public class DataFileWriter<DataType> implements DiskCache.Writer {

    public final Encoder<DataType> encoder;
    public final DataType data;
    public final Options options;

    public DataFileWriter(Encoder<DataType> encoder, DataType data, Options options) {
        this.encoder = encoder;
        this.data = data;
        this.options = options;
    }

    @Override
    public boolean write(File file) {
        return encoder.encode(data, file, options);
    }
}
