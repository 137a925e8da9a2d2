package cn.garrilix.lib.filters;

import android.graphics.Bitmap;

/**
 * Stand-in for the native image processor (libCMTProcessor, not available).
 * <ul>
 * <li>Small working Java versions where the operation is plain: tone curves, layer blend modes,
 * brightness and contrast, box blur, the blur-focus masks, water reflection and stitching,
 * red-eye and point smoothing, the eye enlarge and thin/push warps, and inpainting (a fill from
 * the unmasked pixels around the hole).</li>
 * <li>A plain stand-in that hands the input back where the native code would outgrow its callers:
 * 3D LUT model files.</li>
 * </ul>
 * Pixel arrays are packed ARGB, row by row. Layer blends write into the first array and weight
 * the blend by each layer pixel's alpha.
 */
public class CMTProcessor {

    private CMTProcessor() {
    }

    // ---- curves ----------------------------------------------------------------------------

    /** Maps each channel through its 256-entry curve. */
    public static void curveEffect(int[] pixels, int[] red, int[] green, int[] blue, int width, int height) {
        curveAlphaEffect(pixels, red, green, blue, width, height, 1f);
    }

    /** Maps each channel through its curve and mixes the result in at alpha (0..1). */
    public static void curveAlphaEffect(int[] pixels, int[] red, int[] green, int[] blue, int width,
                                        int height, float alpha) {
        int a = Math.round(alpha * 255);
        int n = width * height;
        for (int i = 0; i < n; i++) {
            int c = pixels[i];
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            pixels[i] = (c & 0xff000000) | (mix(r, red[r], a) << 16) | (mix(g, green[g], a) << 8)
                    | mix(b, blue[b], a);
        }
    }

    // ---- layer blend modes -----------------------------------------------------------------

    private static final int COVER = 0, MULTIPLY = 1, SCREEN = 2, SOFTLIGHT = 3, LIGHTEN = 4,
            LINEAR_BURN = 5, LINEAR_DODGE = 6, COLOR_BURN = 7, DARKEN = 8, VIVID = 9, OVERLAY = 10;

    /** Normal blend: the layer covers the photo by its alpha. */
    public static void coverEffect(int[] pixels, int[] layer, int width, int height) {
        blend(pixels, layer, pixels, width * height, COVER, 100);
    }

    public static void multiplyEffect(int[] pixels, int[] layer, int width, int height) {
        blend(pixels, layer, pixels, width * height, MULTIPLY, 100);
    }

    public static void screenEffect(int[] pixels, int[] layer, int width, int height) {
        blend(pixels, layer, pixels, width * height, SCREEN, 100);
    }

    public static void softlightEffect(int[] pixels, int[] layer, int width, int height) {
        blend(pixels, layer, pixels, width * height, SOFTLIGHT, 100);
    }

    public static void lightenEffect(int[] pixels, int[] layer, int width, int height) {
        blend(pixels, layer, pixels, width * height, LIGHTEN, 100);
    }

    public static void linearDodgeEffect(int[] pixels, int[] layer, int width, int height) {
        blend(pixels, layer, pixels, width * height, LINEAR_DODGE, 100);
    }

    public static void colorBurn(int[] pixels, int[] layer, int width, int height) {
        blend(pixels, layer, pixels, width * height, COLOR_BURN, 100);
    }

    public static void darken(int[] pixels, int[] layer, int width, int height) {
        blend(pixels, layer, pixels, width * height, DARKEN, 100);
    }

    /** Linear burn mixed in at percent (0..100). */
    public static void linearBurn(int[] pixels, int[] layer, int width, int height, int percent) {
        blend(pixels, layer, pixels, width * height, LINEAR_BURN, percent);
    }

    /** Overlay mixed in at percent (0..100). */
    public static void overlayAlphaEffect(int[] pixels, int[] layer, int width, int height, int percent) {
        blend(pixels, layer, pixels, width * height, OVERLAY, percent);
    }

    /** Vivid light of layer onto base, mixed in at percent (0..100), written to dst. */
    public static void vividEffect(int[] base, int[] layer, int[] dst, int width, int height, int percent) {
        blend(base, layer, dst, width * height, VIVID, percent);
    }

    private static void blend(int[] base, int[] layer, int[] dst, int n, int mode, int percent) {
        if (layer == null) {
            if (dst != base) {
                System.arraycopy(base, 0, dst, 0, n);
            }
            return;
        }
        for (int i = 0; i < n; i++) {
            int c = base[i], l = layer[i];
            int a = (l >>> 24) * percent / 100;
            int r = mix((c >> 16) & 0xff, mode(mode, (c >> 16) & 0xff, (l >> 16) & 0xff), a);
            int g = mix((c >> 8) & 0xff, mode(mode, (c >> 8) & 0xff, (l >> 8) & 0xff), a);
            int b = mix(c & 0xff, mode(mode, c & 0xff, l & 0xff), a);
            dst[i] = (c & 0xff000000) | (r << 16) | (g << 8) | b;
        }
    }

    private static int mode(int mode, int s, int d) {
        switch (mode) {
            case MULTIPLY:
                return s * d / 255;
            case SCREEN:
                return 255 - (255 - s) * (255 - d) / 255;
            case SOFTLIGHT:
                return d < 128 ? s - (255 - 2 * d) * s * (255 - s) / (255 * 255)
                        : s + (2 * d - 255) * (softRoot(s) - s) / 255;
            case LIGHTEN:
                return Math.max(s, d);
            case LINEAR_BURN:
                return clamp(s + d - 255);
            case LINEAR_DODGE:
                return clamp(s + d);
            case COLOR_BURN:
                return d == 0 ? 0 : clamp(255 - (255 - s) * 255 / d);
            case DARKEN:
                return Math.min(s, d);
            case VIVID:
                if (d < 128) {
                    return d == 0 ? 0 : clamp(255 - (255 - s) * 255 / (2 * d));
                }
                return d == 255 ? 255 : clamp(s * 255 / (2 * (255 - d)));
            case OVERLAY:
                return s < 128 ? 2 * s * d / 255 : 255 - 2 * (255 - s) * (255 - d) / 255;
            default:
                return d;
        }
    }

    private static int softRoot(int s) {
        return (int) Math.round(Math.sqrt(s / 255.0) * 255);
    }

    // ---- tone ------------------------------------------------------------------------------

    /** Brightness for value 0..100, where 50 leaves the pixels as they are. */
    public static void brightEffect(int[] pixels, int width, int height, int value) {
        int offset = (value - 50) * 255 / 100;
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++) {
            lut[i] = clamp(i + offset);
        }
        applyLut(pixels, width * height, lut);
    }

    /** Contrast around mid grey for value 0..100, where 50 leaves the pixels as they are. */
    public static void contrastEffect(int[] pixels, int width, int height, int value) {
        float factor = value <= 50 ? value / 50f : 50f / Math.max(1, 100 - value);
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++) {
            lut[i] = clamp(Math.round((i - 128) * factor + 128));
        }
        applyLut(pixels, width * height, lut);
    }

    // ---- blur ------------------------------------------------------------------------------

    /** Box blur of the given radius (a horizontal then a vertical pass); radius 0 does nothing. */
    public static void fastAverageBlur(int[] pixels, int width, int height, int radius) {
        if (radius <= 0) {
            return;
        }
        int[] tmp = new int[width * height];
        boxPass(pixels, tmp, width, height, radius, 1, width);
        boxPass(tmp, pixels, height, width, radius, width, 1);
    }

    /**
     * One running-sum pass over lines of length len; step walks along a line, lineStep from line
     * to line.
     */
    private static void boxPass(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int k = -radius; k <= radius; k++) {
                int c = in[start + Math.min(len - 1, Math.max(0, k)) * step];
                sa += c >>> 24; sr += (c >> 16) & 0xff; sg += (c >> 8) & 0xff; sb += c & 0xff;
            }
            int count = 2 * radius + 1;
            for (int x = 0; x < len; x++) {
                out[start + x * step] = ((sa / count) << 24) | ((sr / count) << 16) | ((sg / count) << 8) | (sb / count);
                int add = in[start + Math.min(len - 1, x + radius + 1) * step];
                int sub = in[start + Math.max(0, x - radius) * step];
                sa += (add >>> 24) - (sub >>> 24);
                sr += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
                sg += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
                sb += (add & 0xff) - (sub & 0xff);
            }
        }
    }

    /**
     * Turns the blurred layer into a focus mask: transparent within radius of the centre, opaque
     * beyond outerRadius, and a linear ramp between.
     */
    public static void blurBackgroundEffectByCircle(int[] pixels, int width, int height, int centerX,
                                                    int centerY, int radius, int outerRadius) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double d = Math.hypot(x - centerX, y - centerY);
                setAlpha(pixels, y * width + x, d, radius, outerRadius);
            }
        }
    }

    /**
     * Like the circle mask, with the distance measured from the line through the centre that is
     * turned by rotation (radians).
     */
    public static void blurBackgroundEffectByLine(int[] pixels, int width, int height, int centerX,
                                                  int centerY, int radius, int outerRadius, float rotation) {
        double sin = Math.sin(rotation), cos = Math.cos(rotation);
        double centre = -centerX * sin + centerY * cos;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double d = Math.abs(-x * sin + y * cos - centre);
                setAlpha(pixels, y * width + x, d, radius, outerRadius);
            }
        }
    }

    private static void setAlpha(int[] pixels, int i, double d, int radius, int outerRadius) {
        int a;
        if (d <= radius) {
            a = 0;
        } else if (d >= outerRadius) {
            a = 255;
        } else {
            a = (int) ((d - radius) * 255 / (outerRadius - radius));
        }
        pixels[i] = (pixels[i] & 0x00ffffff) | (a << 24);
    }

    // ---- water reflection ------------------------------------------------------------------

    /**
     * Fills pixels (width * height) with the mirror image of src for the stitching direction
     * (0 below, 1 right, 2 above, 3 left). With useReflection the mirror ripples like water.
     */
    public static void waterReflection(Bitmap src, int width, int height, int channels, int direction,
                                       boolean useReflection, int[] pixels) {
        int[] source = new int[width * height];
        src.getPixels(source, 0, width, 0, 0, width, height);
        boolean vertical = direction == 0 || direction == 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int sx = vertical ? x : width - 1 - x;
                int sy = vertical ? height - 1 - y : y;
                if (useReflection) {
                    // ripple across the mirror axis, growing with the distance from the seam
                    int along = vertical ? y : x;
                    int shift = (int) Math.round(Math.sin(along / 6.0) * (1 + along / 40.0));
                    if (vertical) {
                        sx = Math.min(width - 1, Math.max(0, sx + shift));
                    } else {
                        sy = Math.min(height - 1, Math.max(0, sy + shift));
                    }
                }
                pixels[y * width + x] = source[sy * width + sx];
            }
        }
    }

    /**
     * Writes src and its reflection side by side into out (twice as wide for directions 1 and 3,
     * twice as tall for 0 and 2). The reflection is mixed with the colour (red, green, blue) at
     * alpha (0..1).
     */
    public static void blendColorAndImageStitching(Bitmap src, int width, int height, int channels,
                                                   int[] reflection, int direction, float alpha, int red,
                                                   int green, int blue, Bitmap out) {
        int[] source = new int[width * height];
        src.getPixels(source, 0, width, 0, 0, width, height);
        int[] mirror = new int[width * height];
        int a = Math.round(alpha * 255);
        for (int i = 0; i < mirror.length; i++) {
            int c = reflection[i];
            mirror[i] = (c & 0xff000000) | (mix((c >> 16) & 0xff, red, a) << 16)
                    | (mix((c >> 8) & 0xff, green, a) << 8) | mix(c & 0xff, blue, a);
        }
        int srcX = direction == 3 ? width : 0, srcY = direction == 2 ? height : 0;
        int refX = direction == 1 ? width : 0, refY = direction == 0 ? height : 0;
        out.setPixels(source, 0, width, srcX, srcY, width, height);
        out.setPixels(mirror, 0, width, refX, refY, width, height);
    }

    // ---- partial retouching ----------------------------------------------------------------

    /** Within the circle, red that stands above green and blue is brought down to their mean. */
    public static void redeyeEffect(int[] pixels, int width, int height, int centerX, int centerY, int radius) {
        for (int y = Math.max(0, centerY - radius); y < Math.min(height, centerY + radius); y++) {
            for (int x = Math.max(0, centerX - radius); x < Math.min(width, centerX + radius); x++) {
                if (Math.hypot(x - centerX, y - centerY) > radius) {
                    continue;
                }
                int c = pixels[y * width + x];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                int mean = (g + b) / 2;
                if (r > mean + 40) {
                    pixels[y * width + x] = (c & 0xff00ffff) | (mean << 16);
                }
            }
        }
    }

    /** Smooths the circle around (centerX, centerY) with a small box blur, fading to the edge. */
    public static void skinSmoothPointEffect(int[] pixels, int width, int height, int centerX, int centerY,
                                             int radius) {
        if (radius <= 0) {
            return;
        }
        int[] blurred = pixels.clone();
        fastAverageBlur(blurred, width, height, Math.max(1, radius / 4));
        for (int y = Math.max(0, centerY - radius); y < Math.min(height, centerY + radius); y++) {
            for (int x = Math.max(0, centerX - radius); x < Math.min(width, centerX + radius); x++) {
                double d = Math.hypot(x - centerX, y - centerY);
                if (d > radius) {
                    continue;
                }
                int a = (int) (255 * (1 - d / radius));
                int i = y * width + x, c = pixels[i], s = blurred[i];
                pixels[i] = (c & 0xff000000) | (mix((c >> 16) & 0xff, (s >> 16) & 0xff, a) << 16)
                        | (mix((c >> 8) & 0xff, (s >> 8) & 0xff, a) << 8) | mix(c & 0xff, s & 0xff, a);
            }
        }
    }

    // ---- warps -----------------------------------------------------------------------------

    /**
     * Magnifies the disc of the given radius around (centerX, centerY): a pixel at distance d
     * takes the colour found at d * (1 - level * (1 - d² / radius²)) from the centre, so the
     * middle grows by 1 / (1 - level) and the edge stays put.
     */
    public static void eyeEnlarge(int[] pixels, int width, int height, int centerX, int centerY, int radius,
                                  float level) {
        warp(pixels, width, height, centerX, centerY, radius, level, 0, 0);
    }

    /**
     * Writes into performed the original with the first count enlargements applied in turn, each
     * at (xs[i], ys[i]) with radius radii[i] and level scales[i].
     */
    public static void eyeEnlargeWithTags(int[] original, int[] performed, int width, int height, int[] xs,
                                          int[] ys, int[] radii, float[] scales, int count) {
        System.arraycopy(original, 0, performed, 0, width * height);
        for (int i = 0; i < count; i++) {
            warp(performed, width, height, xs[i], ys[i], radii[i], scales[i], 0, 0);
        }
    }

    /**
     * Pushes the disc of the given radius around (centerX, centerY) towards a target by strength
     * times the way there, eased as the push grows and fading to none at the radius.
     * With mode 0 (a finger drag) (moveX, moveY) is the target itself; with mode 1 (the automatic
     * and slider thinning) it is the callers' action point one seventh of the way there.
     */
    public static void thinEffect(int[] pixels, int width, int height, int centerX, int centerY, int moveX,
                                  int moveY, int radius, float strength, int mode) {
        float reach = mode == 1 ? 7 * strength : strength;
        warp(pixels, width, height, centerX, centerY, radius, 0,
                (moveX - centerX) * reach, (moveY - centerY) * reach);
    }

    /**
     * Resamples the disc around (cx, cy) in place: a pixel at distance d takes the colour at itself
     * less level * (1 - d² / r²) of its way from the centre and less the push (vx, vy) scaled by
     * ((r² - d²) / (r² - d² + |v|²))², read bilinearly from a copy of the disc's box.
     */
    private static void warp(int[] pixels, int width, int height, int cx, int cy, int radius, float level,
                             float vx, float vy) {
        int left = Math.max(0, cx - radius), top = Math.max(0, cy - radius);
        int right = Math.min(width, cx + radius + 1), bottom = Math.min(height, cy + radius + 1);
        if (radius <= 0 || left >= right || top >= bottom) {
            return;
        }
        int boxWidth = right - left, boxHeight = bottom - top;
        int[] box = new int[boxWidth * boxHeight];
        for (int y = top; y < bottom; y++) {
            System.arraycopy(pixels, y * width + left, box, (y - top) * boxWidth, boxWidth);
        }
        float r2 = (float) radius * radius, v2 = vx * vx + vy * vy;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                float dx = x - cx, dy = y - cy, inside = r2 - dx * dx - dy * dy;
                if (inside <= 0) {
                    continue;
                }
                float pull = level * inside / r2, push = inside / (inside + v2);
                push *= push;
                pixels[y * width + x] = sample(box, boxWidth, boxHeight,
                        x - pull * dx - push * vx - left, y - pull * dy - push * vy - top);
            }
        }
    }

    /**
     * The colour at (x, y) of a width * height array, mixed from its four neighbours. Clear pixels
     * (0, the callers' padding outside the photo, never written back) are not mixed in: a clear
     * nearest pixel gives 0, and a clear neighbour counts as the nearest pixel.
     */
    private static int sample(int[] pixels, int width, int height, float x, float y) {
        x = Math.max(0, Math.min(width - 1, x));
        y = Math.max(0, Math.min(height - 1, y));
        int nearest = pixels[Math.round(y) * width + Math.round(x)];
        if (nearest == 0) {
            return 0;
        }
        int x0 = (int) x, y0 = (int) y;
        int x1 = Math.min(width - 1, x0 + 1), y1 = Math.min(height - 1, y0 + 1);
        int fx = (int) ((x - x0) * 255), fy = (int) ((y - y0) * 255);
        int[] corners = {pixels[y0 * width + x0], pixels[y0 * width + x1], pixels[y1 * width + x0],
                pixels[y1 * width + x1]};
        for (int k = 0; k < 4; k++) {
            if (corners[k] == 0) {
                corners[k] = nearest;
            }
        }
        int c = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int top = mix((corners[0] >>> shift) & 0xff, (corners[1] >>> shift) & 0xff, fx);
            int bottom = mix((corners[2] >>> shift) & 0xff, (corners[3] >>> shift) & 0xff, fx);
            c |= mix(top, bottom, fy) << shift;
        }
        return c;
    }

    // ---- inpainting ------------------------------------------------------------------------

    /**
     * Fills the pixels of src that mask (alpha) marks within left, top, right, bottom from the
     * outside in: each pass gives every marked pixel next to an unmarked or filled one the mean of
     * those neighbours, until none is left.
     */
    public static void nativeInpainting(Bitmap src, Bitmap mask, int left, int top, int right, int bottom) {
        // one pixel more on each side, so the pixels around the bounds feed the fill
        int x0 = Math.max(0, left - 1), y0 = Math.max(0, top - 1);
        int w = Math.min(src.getWidth(), right + 1) - x0, h = Math.min(src.getHeight(), bottom + 1) - y0;
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] pixels = new int[w * h];
        int[] marks = new int[w * h];
        src.getPixels(pixels, 0, w, x0, y0, w, h);
        mask.getPixels(marks, 0, w, x0, y0, w, h);
        boolean[] hole = new boolean[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int gx = x0 + x, gy = y0 + y;
                hole[y * w + x] = marks[y * w + x] >>> 24 != 0
                        && gx >= left && gx < right && gy >= top && gy < bottom;
            }
        }
        boolean changed = true;
        while (changed) {
            changed = false;
            boolean[] next = hole.clone();
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (!hole[y * w + x]) {
                        continue;
                    }
                    int n = 0, a = 0, r = 0, g = 0, b = 0;
                    for (int ny = Math.max(0, y - 1); ny <= Math.min(h - 1, y + 1); ny++) {
                        for (int nx = Math.max(0, x - 1); nx <= Math.min(w - 1, x + 1); nx++) {
                            if (!hole[ny * w + nx]) {
                                int c = pixels[ny * w + nx];
                                n++;
                                a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                            }
                        }
                    }
                    if (n > 0) {
                        pixels[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
                        next[y * w + x] = false;
                        changed = true;
                    }
                }
            }
            hole = next;
        }
        src.setPixels(pixels, 0, w, x0, y0, w, h);
    }

    // ---- stand-in: hands the input back ----------------------------------------------------

    /** 3D LUT model files stand-in: out receives the input unchanged. */
    public static void a3dlutEffectModelFileFromSDCard(int[] in, int width, int height, String path, int[] out) {
        if (in != out) {
            System.arraycopy(in, 0, out, 0, width * height);
        }
    }

    // ---- helpers ---------------------------------------------------------------------------

    private static void applyLut(int[] pixels, int n, int[] lut) {
        for (int i = 0; i < n; i++) {
            int c = pixels[i];
            pixels[i] = (c & 0xff000000) | (lut[(c >> 16) & 0xff] << 16) | (lut[(c >> 8) & 0xff] << 8)
                    | lut[c & 0xff];
        }
    }

    private static int mix(int from, int to, int alpha) {
        return from + (to - from) * alpha / 255;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
