package com.baidu.idl.facesdk;

import android.content.Context;
import android.content.res.AssetManager;

/**
 * Stand-in for the Baidu face SDK (a native library under a licence, not served by any
 * registry). Its licence check never succeeds: {@link #isAuthoritySucceeded()} stays false,
 * detection finds no face and alignment and parsing leave their outputs as they are, so the app
 * takes its own path for a face SDK without a licence. Only the members the app calls.
 */
public class FaceSDK {

    public enum ImgType { ARGB }

    public enum DetectMethodType { BOOST }

    public enum AlignMethodType { CDNN, SDM }

    public enum ParsMethodType { NOT_USE, CLASS_NUM_3, CLASS_NUM_7, CLASS_NUM_10 }

    private static FaceSDK instance;

    /**
     * Loads the models under the given licence id. The licence is never accepted here.
     */
    public static synchronized FaceSDK getInstance(AssetManager assets, Context context,
            String licenseId, String licenseFile, AlignMethodType alignMethod,
            ParsMethodType parsMethod) {
        if (instance == null) {
            instance = new FaceSDK();
        }
        return instance;
    }

    public static boolean isAuthoritySucceeded() {
        return false;
    }

    /** Finds no face: an empty array. */
    public static FaceInfo[] run_detect(int[] img, int rows, int cols, ImgType type,
            DetectMethodType method, int minFaceSize) {
        return new FaceInfo[0];
    }

    /** Without a licence no landmarks are written; nPoints and score stay 0. */
    public static int run_align(int[] img, int rows, int cols, ImgType type,
            AlignMethodType method, int[] faceRect, int[] landmarks, int[] nPoints,
            float[] score) {
        return -1;
    }

    public static int run_fineAlign(int[] img, int rows, int cols, ImgType type,
            int[] landmarks, int[] nPoints) {
        return -1;
    }

    public static int run_parsing(int[] img, int rows, int cols, ImgType type,
            ParsMethodType method, int[] landmarks, int nPoints, byte[] parsing) {
        return -1;
    }

    /**
     * Converts an NV21 camera frame to ARGB pixels, rotated by rotation degrees (0, 90, 180,
     * 270) and mirrored horizontally when mirror is not 0. out must hold width * height ints.
     */
    public static void getARGBFromYUVimg(byte[] yuv, int[] out, int width, int height,
            int rotation, int mirror) {
        boolean swap = rotation / 90 % 2 != 0;
        int outWidth = swap ? height : width;
        int outHeight = swap ? width : height;
        int frameSize = width * height;
        for (int y = 0; y < height; y++) {
            int uvRow = frameSize + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int lum = Math.max(0, (yuv[y * width + x] & 0xff) - 16);
                int uvIndex = uvRow + (x & ~1);
                int v = (yuv[uvIndex] & 0xff) - 128;
                int u = (yuv[uvIndex + 1] & 0xff) - 128;
                int y1192 = 1192 * lum;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                int ox;
                int oy;
                switch (rotation) {
                    case 90:
                        ox = height - 1 - y;
                        oy = x;
                        break;
                    case 180:
                        ox = width - 1 - x;
                        oy = height - 1 - y;
                        break;
                    case 270:
                        ox = y;
                        oy = width - 1 - x;
                        break;
                    default:
                        ox = x;
                        oy = y;
                        break;
                }
                if (mirror != 0) {
                    ox = outWidth - 1 - ox;
                }
                out[oy * outWidth + ox] = 0xff000000 | ((r << 6) & 0xff0000)
                        | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 262143 ? 262143 : value);
    }
}
