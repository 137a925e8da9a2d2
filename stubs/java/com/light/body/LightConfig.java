package com.light.body;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the settings of the "Light" image compression library (com.light.body), which no
 * registry serves: the defaults that the app's image saving and decoding read when a call leaves
 * a value unset.
 */
public class LightConfig {
    /** Debug logging of the library; off. */
    public static final boolean DEBUG = false;

    public Bitmap.Config getBitmapConfig() {
        return Bitmap.Config.ARGB_8888;
    }

    /** Rotation applied to decoded images, in degrees. */
    public int getRotation() {
        return 0;
    }

    /** JPEG quality (1..100) used when a call gives none. */
    public int getQuality() {
        return 90;
    }

    public int getMaxWidth() {
        return 2048;
    }

    public int getMaxHeight() {
        return 2048;
    }

    /** Where an image is saved when a call gives no path. */
    public String getSavePath() {
        return new File(Environment.getExternalStorageDirectory(), "light.jpg").getAbsolutePath();
    }

    public boolean isPreload() {
        return false;
    }

    public boolean isCacheOnDisk() {
        return false;
    }

    public boolean isCacheInMemory() {
        return true;
    }
}
