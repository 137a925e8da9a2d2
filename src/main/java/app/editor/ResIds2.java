/*
 * Holds two raw resource ids as constants, assigned once in a static initializer.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;

public final class ResIds2 {

    public static final int resIdFirst;
    public static final int resIdSecond;

    static {
        resIdFirst = R.raw.array_wave;
        resIdSecond = R.raw.array_imgsur;
    }

}
