package cn.garrilix.lib;

/**
 * Stand-in for the native makeup engine (libmakeup, not available). Two kinds of members:
 * <ul>
 * <li>Small working Java versions where the operation is plain: brightness, contrast,
 * saturation, lightness, hue, overlay blend, and the masked tint, whitening and light-up
 * passes whose mask the caller hands in.</li>
 * <li>Plain stand-ins where the operation needs the engine's face model (landmarks, parsing,
 * face-aligned makeup, hair and background segmentation, smile warp): {@link #Init} and
 * {@link #InitVariousMakeup} report that no face model is loaded, landmark queries leave their
 * buffers as they are, and the makeup passes hand the input back unchanged.</li>
 * </ul>
 * Pixel arrays are packed ARGB, row by row; src and dst may be the same array.
 */
public class makeup {

    private makeup() {
    }

    // ---- face model: stand-ins -------------------------------------------------------------

    /** No face model can be built here, so this always reports failure. */
    public static boolean Init(byte[] parsing, int[] landmarks, int landmarkCount, int width, int height) {
        return false;
    }

    /** No face model can be built here, so this always reports failure. */
    public static boolean InitVariousMakeup(int[] landmarks) {
        return false;
    }

    /** Leaves the landmark buffer unchanged. */
    public static void estimateLandmarkByEyes(float[] leftEye, float[] rightEye, float[] center,
                                              float[] angle, float[] keyPoints, int[] landmarks) {
    }

    /** Leaves the buffer unchanged: without a face model there are no eye centres. */
    public static void GetEyeCenterPoints(int[] points) {
    }

    /** Leaves the buffer unchanged: without a face model there is no mouth centre. */
    public static void GetMouthCenterPoints(int[] points) {
    }

    /** Leaves the mask unchanged (no eye rims are known). */
    public static void GetEyeRimMusk(byte[] mask, int width, int height) {
    }

    public static int getLipsLandmarkNum() {
        return 0;
    }

    public static int getEyePartsLandmarkNum() {
        return 0;
    }

    public static void getLipsLandmarks(float[] buf, int num) {
    }

    public static void getLeftEyePartsLandmarks(float[] buf, int num) {
    }

    public static void getRightEyePartsLandmarks(float[] buf, int num) {
    }

    public static void getLeftBlusherCtrlPt(float[] point, float[] buf) {
    }

    public static void getRightBlusherCtrlPt(float[] point, float[] buf) {
    }

    public static void getLeftPupilCtrlPt(float[] point, float[] buf) {
    }

    public static void getRightPupilCtrlPt(float[] point, float[] buf) {
    }

    public static void updateLipsLandmarks(float[] buf, int num) {
    }

    public static void updateLeftEyePartsLandmarks(float[] buf, int num) {
    }

    public static void updateRightEyePartsLandmarks(float[] buf, int num) {
    }

    public static void updateLeftBlusherCtrlPt(float[] point, float[] buf) {
    }

    public static void updateRightBlusherCtrlPt(float[] point, float[] buf) {
    }

    public static void updateLeftPupilCtrlPt(float[] point, float[] buf) {
    }

    public static void updateRightPupilCtrlPt(float[] point, float[] buf) {
    }

    // ---- face-aligned makeup: stand-ins that hand the input back ----------------------------

    public static void makeupLipGlosscolo(int[] src, int[] dst, int width, int height, int[] highlight,
                                          int highlightWidth, int highlightHeight, byte b, byte g, byte r,
                                          float alpha, int gloss) {
        copy(src, dst, width, height);
    }

    public static void makeupBlusher(int[] src, int[] dst, int width, int height, int[] map,
                                     int mapWidth, int mapHeight, float alpha) {
        copy(src, dst, width, height);
    }

    public static void makeupEyeParts(int[] src, int[] dst, int width, int height, int[] map,
                                      int mapWidth, int mapHeight, float alpha) {
        copy(src, dst, width, height);
    }

    public static void makeupEyeShadow(int[] src, int[] dst, int width, int height, int[] first,
                                       int[] second, int mapWidth, int mapHeight, float alpha) {
        copy(src, dst, width, height);
    }

    public static void makeupPupil(int[] src, int[] dst, int width, int height, int[] left, int leftWidth,
                                   int leftHeight, int[] right, int rightWidth, int rightHeight, float alpha) {
        copy(src, dst, width, height);
    }

    public static void devilMakeup(int[] src, int[] dst, int width, int height, int[] brush,
                                   int brushWidth, int brushHeight, int alpha) {
        copy(src, dst, width, height);
    }

    public static void changeFoundation(int[] src, int[] dst, int width, int height, byte b, byte g, byte r,
                                        float alpha) {
        copy(src, dst, width, height);
    }

    public static void hairDye(int[] src, int[] dst, int width, int height, byte b, byte g, byte r,
                               float alpha) {
        copy(src, dst, width, height);
    }

    public static void changeHairColorToFaceColor(int[] src, int[] dst, int width, int height) {
        copy(src, dst, width, height);
    }

    public static void warpSmile(int[] src, int[] dst, int width, int height, float ratio) {
        copy(src, dst, width, height);
    }

    /** Automatic teeth whitening needs the mouth from the face model; hands the input back. */
    public static void whiteningTooth(int[] src, int[] dst, int width, int height, float whiteIncrease,
                                      float yellowDecrease) {
        copy(src, dst, width, height);
    }

    /** Automatic eye light-up needs the eyes from the face model; hands the input back. */
    public static void LightUpEyes(int[] src, int[] dst, int width, int height, int mode, float strength) {
        copy(src, dst, width, height);
    }

    /** Background matting data: nothing is written. */
    public static void genMVCData(int[] image, int width, int height, String path) {
    }

    /** Leaves the photo and the mask as they are. */
    public static void changeFaceBackground(int[] pixels, int width, int height, int[] foreground,
                                            int[] landmarks, int maskWidth, int maskHeight, int[] mask) {
    }

    /** Leaves the photo and the mask as they are. */
    public static void changeFaceBackgroundWithSoftBoundary(int[] pixels, int width, int height,
                                                            int[] foreground, int[] boundary, int[] landmarks,
                                                            int maskWidth, int maskHeight, int[] mask,
                                                            String matrixPath) {
    }

    // ---- plain colour operations: working Java versions -------------------------------------

    /** Adds value (-150..150) to each colour channel. */
    public static void adjustBrightness(int[] src, int[] dst, int width, int height, int value) {
        adjustBrightnessAndContrast(src, dst, width, height, value, 0);
    }

    /** Contrast around mid grey; value -100..100 (-100 flattens to grey, 100 doubles). */
    public static void adjustContrast(int[] src, int[] dst, int width, int height, int value) {
        adjustBrightnessAndContrast(src, dst, width, height, 0, value);
    }

    /** Brightness offset first, then contrast around 128 with factor (100 + contrast) / 100. */
    public static void adjustBrightnessAndContrast(int[] src, int[] dst, int width, int height,
                                                   int brightness, int contrast) {
        int[] lut = new int[256];
        float factor = (100f + contrast) / 100f;
        for (int i = 0; i < 256; i++) {
            lut[i] = clamp(Math.round((i + brightness - 128) * factor + 128));
        }
        applyLut(src, dst, width * height, lut, lut, lut);
    }

    /** Moves each pixel away from (value &gt; 0) or toward (value &lt; 0) its grey; -100 gives grey. */
    public static void adjustSaturation(int[] src, int[] dst, int width, int height, int value) {
        float factor = (100f + value) / 100f;
        int n = width * height;
        for (int i = 0; i < n; i++) {
            int c = src[i];
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            float gray = 0.299f * r + 0.587f * g + 0.114f * b;
            dst[i] = (c & 0xff000000) | (clamp(Math.round(gray + (r - gray) * factor)) << 16)
                    | (clamp(Math.round(gray + (g - gray) * factor)) << 8)
                    | clamp(Math.round(gray + (b - gray) * factor));
        }
    }

    /** Blends toward white (value &gt; 0) or black (value &lt; 0) by |value| percent. */
    public static void adjustLightness(int[] src, int[] dst, int width, int height, int value) {
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++) {
            lut[i] = value >= 0 ? clamp(i + (255 - i) * value / 100) : clamp(i + i * value / 100);
        }
        applyLut(src, dst, width * height, lut, lut, lut);
    }

    /** Rotates the hue of each pixel by value degrees. */
    public static void adjustHue(int[] src, int[] dst, int width, int height, int value) {
        float[] hsv = new float[3];
        int n = width * height;
        for (int i = 0; i < n; i++) {
            int c = src[i];
            android.graphics.Color.RGBToHSV((c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff, hsv);
            hsv[0] = ((hsv[0] + value) % 360 + 360) % 360;
            dst[i] = android.graphics.Color.HSVToColor((c >>> 24), hsv);
        }
    }

    /**
     * Overlay blend of layer onto base, mixed in at percent (0..100) and further scaled by the
     * layer pixel's own alpha; the result goes to dst. A null layer leaves base as it is.
     */
    public static void overlayEffect(int[] base, int[] layer, int[] dst, int width, int height, int percent) {
        int n = width * height;
        if (layer == null) {
            copy(base, dst, width, height);
            return;
        }
        for (int i = 0; i < n; i++) {
            int c = base[i], l = layer[i];
            int a = ((l >>> 24) * percent) / 100;
            int r = mix((c >> 16) & 0xff, overlay((c >> 16) & 0xff, (l >> 16) & 0xff), a);
            int g = mix((c >> 8) & 0xff, overlay((c >> 8) & 0xff, (l >> 8) & 0xff), a);
            int b = mix(c & 0xff, overlay(c & 0xff, l & 0xff), a);
            dst[i] = (c & 0xff000000) | (r << 16) | (g << 8) | b;
        }
    }

    /**
     * Tints the pixels under mask (non-zero bytes, one per pixel) toward the colour, with the
     * pixel's brightness kept, mixed in at alpha (0..1).
     */
    public static void hairDyeEffect(int[] src, int[] dst, byte[] mask, int width, int height, byte b,
                                     byte g, byte r, float alpha) {
        int n = width * height;
        for (int i = 0; i < n; i++) {
            int c = src[i];
            if (mask == null || mask[i] == 0) {
                dst[i] = c;
                continue;
            }
            int cr = (c >> 16) & 0xff, cg = (c >> 8) & 0xff, cb = c & 0xff;
            int lum = (cr * 299 + cg * 587 + cb * 114) / 1000;
            int a = Math.round(alpha * 255);
            dst[i] = (c & 0xff000000) | (mix(cr, (r & 0xff) * lum / 255, a) << 16)
                    | (mix(cg, (g & 0xff) * lum / 255, a) << 8) | mix(cb, (b & 0xff) * lum / 255, a);
        }
    }

    /**
     * Whitens the pixels under mask: the blue deficit (yellow) shrinks by yellowDecrease and every
     * channel moves toward white by whiteIncrease (both 0..1).
     */
    public static void whiteningEffect(int[] src, int[] dst, byte[] mask, int width, int height,
                                       float yellowDecrease, float whiteIncrease) {
        int n = width * height;
        for (int i = 0; i < n; i++) {
            int c = src[i];
            if (mask == null || mask[i] == 0) {
                dst[i] = c;
                continue;
            }
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            int yellow = Math.min(r, g) - b;
            if (yellow > 0) {
                b += Math.round(yellow * yellowDecrease);
            }
            r = clamp(Math.round(r + (255 - r) * whiteIncrease));
            g = clamp(Math.round(g + (255 - g) * whiteIncrease));
            b = clamp(Math.round(b + (255 - b) * whiteIncrease));
            dst[i] = (c & 0xff000000) | (r << 16) | (g << 8) | b;
        }
    }

    /**
     * Brightens the pixels whose mask byte equals maskValue by a screen blend with themselves,
     * repeated strength times; modifyColor is not used by this version.
     */
    public static void LightUpEffect(int[] src, int[] dst, byte[] mask, byte maskValue, int width, int height,
                                     int modifyColor, int strength) {
        int n = width * height;
        for (int i = 0; i < n; i++) {
            int c = src[i];
            if (mask != null && mask[i] == maskValue) {
                for (int k = 0; k < strength; k++) {
                    int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                    c = (c & 0xff000000) | (screen(r, r) << 16) | (screen(g, g) << 8) | screen(b, b);
                }
            }
            dst[i] = c;
        }
    }

    // ---- helpers ----------------------------------------------------------------------------

    private static void copy(int[] src, int[] dst, int width, int height) {
        if (src != dst && src != null && dst != null) {
            System.arraycopy(src, 0, dst, 0, Math.min(width * height, Math.min(src.length, dst.length)));
        }
    }

    private static void applyLut(int[] src, int[] dst, int n, int[] lr, int[] lg, int[] lb) {
        for (int i = 0; i < n; i++) {
            int c = src[i];
            dst[i] = (c & 0xff000000) | (lr[(c >> 16) & 0xff] << 16) | (lg[(c >> 8) & 0xff] << 8) | lb[c & 0xff];
        }
    }

    private static int overlay(int base, int blend) {
        return base < 128 ? 2 * base * blend / 255 : 255 - 2 * (255 - base) * (255 - blend) / 255;
    }

    private static int screen(int a, int b) {
        return 255 - (255 - a) * (255 - b) / 255;
    }

    private static int mix(int from, int to, int alpha) {
        return from + (to - from) * alpha / 255;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
