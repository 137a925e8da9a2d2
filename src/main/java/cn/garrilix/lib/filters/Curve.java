package cn.garrilix.lib.filters;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Red, green and blue tone curves read from a curve file: 768 bytes, the 256 output levels of red,
 * then of green, then of blue. A file that cannot be read gives identity curves.
 */
public class Curve {

    private final int[] mRed = new int[256];
    private final int[] mGreen = new int[256];
    private final int[] mBlue = new int[256];

    /**
     * Reads the curve from the app's assets.
     */
    public Curve(Context context, String assetPath) {
        this(context, false, assetPath);
    }

    /**
     * Reads the curve from a file when isFile is set, else from the app's assets.
     */
    public Curve(Context context, boolean isFile, String path) {
        for (int i = 0; i < 256; i++) {
            mRed[i] = mGreen[i] = mBlue[i] = i;
        }
        byte[] data = new byte[768];
        InputStream in = null;
        try {
            in = isFile ? new FileInputStream(path) : context.getAssets().open(path);
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    return;
                }
                read += n;
            }
            for (int i = 0; i < 256; i++) {
                mRed[i] = data[i] & 0xff;
                mGreen[i] = data[256 + i] & 0xff;
                mBlue[i] = data[512 + i] & 0xff;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public int[] getCurveRed() {
        return mRed;
    }

    public int[] getCurveGreen() {
        return mGreen;
    }

    public int[] getCurveBlue() {
        return mBlue;
    }
}
