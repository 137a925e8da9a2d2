/*
 * A ByteArrayOutputStream whose backing array comes from a Volley ByteArrayPool. Growth takes a
 * pooled array of twice the needed size, copies the written bytes, and returns the old array to
 * the pool. Closing and finalization hand the array back as well.
 */
package app.editor;

import com.android.volley.toolbox.ByteArrayPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PooledByteArrayOutputStream extends ByteArrayOutputStream {

    public final ByteArrayPool bufferPool;

    public PooledByteArrayOutputStream(
            ByteArrayPool bufferPool, int size) {
        this.bufferPool = bufferPool;
        // At least 256 bytes are requested, so a size of 10 still asks for 256.
        buf = bufferPool.getBuf(Math.max(size, 256));
    }

    /**
     * Ensures there is enough space in the buffer for the given number of
     * additional bytes.
     */
    public final void ensureCapacity(int additionalCapacity) {
        int newCapacity = count + additionalCapacity;

        // For example, with 250 bytes in a 256-byte buffer, adding 10 needs 260, so a buffer of at
        // least 520 is taken and the 250 bytes are copied over.
        if (newCapacity - buf.length > 0) {
            byte newBuf[] = bufferPool.getBuf(
                    2 * (count + additionalCapacity)); // Double the capacity size
            System.arraycopy(buf, 0, newBuf, 0, count);
            bufferPool.returnBuf(buf);
            buf = newBuf;
        }
    }

    @Override
    public void close() throws IOException {
        bufferPool.returnBuf(buf);
        // buf is set to null so that this stream no longer uses the array now back in the pool.
        buf = null;
        super.close();
    }

    @Override
    public void finalize() {
        bufferPool.returnBuf(buf);
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int len) {
        // Space is secured before the superclass write, so the superclass never grows the array
        // itself.
        ensureCapacity(len);
        super.write(buffer, offset, len);
    }

    @Override
    public synchronized void write(int oneByte) {
        ensureCapacity(1);
        super.write(oneByte);
    }
}
