/*
 * Reads through another stream and XORs the first 128 bytes with their index, leaving all later
 * bytes untouched. position counts transformed bytes across both read methods, so single-byte and
 * bulk reads can be mixed.
 */
package app.editor;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class XorPrefixInputStream extends FilterInputStream {

    public int position = 0;

    public XorPrefixInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        int result = super.read();

        if (result == -1) {
            return result;
        }

        if (position < 128) {
            // For positions 0 to 127 the mask equals the index. For example, byte 0x41 at position
            // 3 becomes 0x42.
            result ^= position & 0xff;
            position++;
        }

        return result;
    }

    @Override
    public int read(byte[] bytes, int offset, int count) throws IOException {
        int result = super.read(bytes, offset, count);
        // Nothing is changed once 128 bytes have been transformed, or when the read returned no
        // data or end of stream.
        if (position >= 128 || result <= 0) {
            return result;
        }

        int localPosition = offset;
        int end = offset + result;
        while (localPosition < end) {
            // A bulk read that crosses the limit transforms only part of the buffer. For example,
            // from position 120 a 20-byte read changes only its first 8 bytes.
            if (position >= 128) {
                return result;
            }

            bytes[localPosition] ^= position & 0xff;
            localPosition++;
            position++;
        }

        return result;
    }
}
