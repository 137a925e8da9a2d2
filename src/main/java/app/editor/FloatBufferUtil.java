/*
 * Copies a float array into a direct, native-order FloatBuffer of 4 bytes per element, with the
 * position reset to 0 so readers start at the first value.
 */
package app.editor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FloatBufferUtil {

    public static FloatBuffer toFloatBuffer(float[] floatArray) {

        ByteBuffer bb = ByteBuffer.allocateDirect(floatArray.length * 4);

        bb.order(ByteOrder.nativeOrder());

        FloatBuffer floatBuffer = bb.asFloatBuffer();

        floatBuffer.put(floatArray);

        floatBuffer.position(0);

        return floatBuffer;
    }
}
