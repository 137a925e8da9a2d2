package app.editor;

import java.io.IOException;

public interface ResourceDecoder<T, Z> {

    /** Returns true if the data from the source is something this class is capable of decoding. */
    boolean handles(T source, pv options) throws IOException;

    /** Returns a resource containing the decoded data. */
    fx<Z> decode(T source, int width, int height, pv options) throws IOException;
}
