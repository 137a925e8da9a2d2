package app.editor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PooledByteArrayOutputStream extends ByteArrayOutputStream {

    public final gu bufferPool;

    public PooledByteArrayOutputStream(
            gu bufferPool, int size) {
        this.bufferPool = bufferPool;
        buf = bufferPool.a(Math.max(size, 256));
    }

    /**
     * Ensures there is enough space in the buffer for the given number of
     * additional bytes.
     */
    public final void ensureCapacity(int additionalCapacity) {
        int newCapacity = count + additionalCapacity;

        if (newCapacity - buf.length > 0) {
            byte newBuf[] = bufferPool.a(
                    2 * (count + additionalCapacity)); // Double the capacity size
            System.arraycopy(buf, 0, newBuf, 0, count);
            bufferPool.b(buf);
            buf = newBuf;
        }
    }

    @Override
    public void close() throws IOException {
        bufferPool.b(buf);
        buf = null;
        super.close();
    }

    @Override
    public void finalize() {
        bufferPool.b(buf);
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int len) {
        ensureCapacity(len);
        super.write(buffer, offset, len);
    }

    @Override
    public synchronized void write(int oneByte) {
        ensureCapacity(1);
        super.write(oneByte);
    }
}
