/*
 * Declares two native routines over byte arrays, backed by a library loaded when the class
 * initializes.
 */
package com.zalratec.motionstickerlib.utils;

public class YUV420Utils {

    public static native boolean checkDataAllZero(byte[] data);

    public static native void divideYUV420(byte[] src, byte[] dst, int width, int height, int channelCount);

    static {
        System.loadLibrary("YUV420UtilsLib");
    }
}
