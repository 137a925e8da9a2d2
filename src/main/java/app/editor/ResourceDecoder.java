package app.editor;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

public interface ResourceDecoder<T, Z> {

    /** Returns true if the data from the source is something this class is capable of decoding. */
    boolean handles(T source, Options options) throws IOException;

    /** Returns a resource containing the decoded data. */
    Resource<Z> decode(T source, int width, int height, Options options) throws IOException;
}
