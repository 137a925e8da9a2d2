/*
 * Keeps discarded byte arrays for reuse, up to a total byte budget. Each pooled array sits in two
 * lists at once: one in insertion order, which decides what is evicted first, and one sorted by
 * length, which finds the smallest array that fits a request. currentSize is the sum of pooled
 * lengths, and every method locks the pool.
 */
package app.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ByteArrayPool {
    public static final Comparator<byte[]> SIZE_COMPARATOR = new Comparator<byte[]>() {
        @Override
        public int compare(byte[] lhs, byte[] rhs) {
            // Lengths are never negative, so this subtraction cannot overflow.
            return lhs.length - rhs.length;
        }
    };

    public final List<byte[]> lruBuffers = new ArrayList<>();
    public final List<byte[]> sizeSortedBuffers = new ArrayList<>(64);
    public int currentSize = 0;
    public final int sizeLimit;

    public ByteArrayPool(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    /**
     * Returns the shortest pooled array whose length is at least len, so the result may be longer
     * than asked. With arrays of 16 and 64 pooled, get(20) returns the 64-byte one. With no fit, a
     * new array of exactly len bytes is made.
     */
    public synchronized byte[] get(int len) {
        int bestFitIndex = -1;
        byte[] bestFit = null;
        for (int i = 0, size = sizeSortedBuffers.size(); i < size; i++) {
            byte[] current = sizeSortedBuffers.get(i);
            if (current.length >= len) {
                bestFitIndex = i;
                bestFit = current;
                break;
            }
        }
        if (bestFit != null) {
            currentSize -= bestFit.length;
            sizeSortedBuffers.remove(bestFitIndex);
            // Array equality is identity, so this removes the same instance found in the sorted
            // list.
            lruBuffers.remove(bestFit);
        }
        return bestFit == null ? new byte[len] : bestFit;
    }

    public synchronized void put(byte[] buf) {
        // An array longer than the whole limit could never stay pooled, so it is dropped.
        if (buf == null || buf.length > sizeLimit) {
            return;
        }
        lruBuffers.add(buf);
        // A negative result encodes the insertion point as -(point) - 1, which keeps the list
        // sorted by length.
        int pos = Collections.binarySearch(sizeSortedBuffers, buf, SIZE_COMPARATOR);
        if (pos < 0) {
            pos = -pos - 1;
        }
        sizeSortedBuffers.add(pos, buf);
        currentSize += buf.length;
        trim();
    }

    /**
     * Drops the oldest pooled arrays first until the total is within sizeLimit again.
     */
    public final synchronized void trim() {
        while (currentSize > sizeLimit) {
            byte[] buffer = lruBuffers.remove(0);
            sizeSortedBuffers.remove(buffer);
            currentSize -= buffer.length;
        }
    }
}
