package app.editor;

import java.io.File;

public class DataFileWriter<DataType> implements yx.b_2 {

    public final kv<DataType> encoder;
    public final DataType data;
    public final pv options;

    public DataFileWriter(kv<DataType> encoder, DataType data, pv options) {
        this.encoder = encoder;
        this.data = data;
        this.options = options;
    }

    @Override
    public boolean a(File file) {
        return encoder.a(data, file, options);
    }
}
