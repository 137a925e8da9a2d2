/*
 * Defines the makeup categories with their per-type defaults, fixed colour palettes and lipstick
 * finish resources. It also provides helpers that build the selectable units for a category and
 * rasterize a Path into a byte mask. getMakeupUnitList turns a MakeupType into MakeupUnit entries.
 * ONEKEY entries come from MakeupParser configs, and every other type comes from its asset folder
 * listing, with an icon, overlay bitmap paths or a palette colour attached by position. The index
 * constants, MAKEUP_INDEX and each type's index agree, so MAKEUP_INDEX[t.getIndex()] returns t.
 */
package cn.fenlavo.motu.effectlib;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

import app.editor.AssetUtils;
import app.editor.MakeupConfig2;
import app.editor.MakeupParser;
import java.util.Arrays;

public class MakeupConstants {

    /**
     * Constructor arguments are, in order, asset folder name, sort priority, display label, tab
     * index, default alpha and total alpha. Because EYESHADOW is declared before HAIR, ordinal()
     * and getIndex() differ for those two (EYESHADOW is ordinal 4 but index 5, HAIR is ordinal 5
     * but index 4), so lookups into MAKEUP_INDEX must use getIndex().
     */
    public enum MakeupType {
        ONEKEY("onekey", 0, "一键美妆", 0, 100, 1.0f),
        FOUNDATION("foundation", 0, "粉底", 1, FOUNDATION_DEFAULT_ALPHA, 1.0f),
        LIPSTICK("lipstick", 2, "唇彩", 2, LIPSTICK_DEFAULT_ALPHA, 1.0f),
        BLUSH("blush", 2, "腮红", 3, BLUSH_DEFAULT_ALPHA, 1.0f),
        EYESHADOW("eyeshadow", 1, "眼影", 5, EYESHADOW_DEFAULT_ALPHA, 1.0f),
        HAIR("hair", 3, "染发", 4, HAIR_DEFAULT_ALPHA, 1.0f),
        EYELINE("eyeline", 2, "眼线", 6, EYELINE_DEFAULT_ALPHA, EYELINE_TOTAL_ALPHA),
        EYELASH("eyelash", 3, "睫毛", 7, EYELASH_DEFAULT_ALPHA, 1.0f),
        COOLEYE("cooleye", 2, "美瞳", 8, COOLEYE_DEFAULT_ALPHA, 1.0f);

        private String mPath = "";
        private String mLabel = "";
        private int mPriority = 1;
        private int mAlpha = 20;
        private int mIndex = -1;
        private float mTotalAlpha = 1.0f;

        MakeupType(String path, int priority, String label, int index, int alpha, float totalAlpha) {
            mPath = path;
            mPriority = priority;
            mLabel = label;
            mAlpha = alpha;
            mIndex = index;
            mTotalAlpha = totalAlpha;
        }

        public int getAlpha() {
            return mAlpha;
        }

        public int getIndex() {
            return mIndex;
        }

        public String getLabel() {
            return mLabel;
        }

        public String getPath() {
            return mPath;
        }

        /**
         * Lower values sort first in MakeupUnit.compareTo. ONEKEY and FOUNDATION share 0 and HAIR
         * and EYELASH share 3, so those pairs compare as equal.
         */
        public int getPriority() {
            return mPriority;
        }

        /**
         * Returns the folder name, so concatenating a type yields for example "lipstick" rather
         * than the constant name.
         */
        @Override
        public String toString() {
            return mPath;
        }

        public float getTotalAlpha() {
            return mTotalAlpha;
        }

        public boolean isUseMask(){
            return this == HAIR;
        }
    }

    public static final int ONEKEY_INDEX = 0;
    public static final int FOUNDATION_INDEX = 1;
    public static final int LIPSTICK_INDEX = 2;
    public static final int BLUSH_INDEX = 3;
    public static final int HAIR_INDEX = 4;
    public static final int EYESHADOW_INDEX = 5;
    public static final int EYELINE_INDEX = 6;
    public static final int EYELASH_INDEX = 7;
    public static final int COOLEYE_INDEX = 8;

    /**
     * Follows the *_INDEX constants rather than enum declaration order: position 4 is HAIR and
     * position 5 is EYESHADOW.
     */
    public static final MakeupType[] MAKEUP_INDEX = {
            MakeupType.ONEKEY,
            MakeupType.FOUNDATION,
            MakeupType.LIPSTICK,
            MakeupType.BLUSH,
            MakeupType.HAIR,
            MakeupType.EYESHADOW,
            MakeupType.EYELINE,
            MakeupType.EYELASH,
            MakeupType.COOLEYE
    };

    private final static int FOUNDATION_DEFAULT_ALPHA = 25;
    private final static int LIPSTICK_DEFAULT_ALPHA = 80;
    private final static int BLUSH_DEFAULT_ALPHA = 25;
    private final static int HAIR_DEFAULT_ALPHA = 50;
    private final static int EYESHADOW_DEFAULT_ALPHA = 70;
    private final static int EYELINE_DEFAULT_ALPHA = 70;
    private final static float EYELINE_TOTAL_ALPHA = 0.65f;
    private final static int EYELASH_DEFAULT_ALPHA = 50;
    private final static int COOLEYE_DEFAULT_ALPHA = 30;

    private final static float MAKEUP_TOTAL_ALPHA = 1.0f;

    /**
     * Palettes are indexed by a file's position in the type's asset folder. Entry 0 is Color.BLACK
     * and pairs with the empty first unit. Sizes are 10 here, 14 for hair and 21 for lipstick.
     */
    private static final int[] foundationColor = {
            Color.BLACK, Color.parseColor("#F5D4D6"), Color.parseColor("#FED9CD"),
            Color.parseColor("#F6CBB6"), Color.parseColor("#EEB597"),
            Color.parseColor("#FDDCC5"), Color.parseColor("#F6C1BB"), Color.parseColor("#F9C6AF"),
            Color.parseColor("#F2CAA8"), Color.parseColor("#CC9876")
    };

    private static final int[] hairColor = {
            Color.BLACK, Color.parseColor("#F1BC79"), Color.parseColor("#e6a077"),
            Color.parseColor("#000000"), Color.parseColor("#FFB5C5"),
            Color.parseColor("#EE0000"), Color.parseColor("#00F5FF"), Color.parseColor("#9AFF9A"),
            Color.parseColor("#A46844"), Color.parseColor("#763842"),
            Color.parseColor("#9d4704"), Color.parseColor("#490C3E"),
            Color.parseColor("#7001e1"), Color.parseColor("#005de9")
    };

    private static final int[] lipstickColor = {
            Color.BLACK, Color.parseColor("#fa305a"), Color.parseColor("#ef80b6"),
            Color.parseColor("#ef6126"), Color.parseColor("#cd1d25"),
            Color.parseColor("#ee8e98"), Color.parseColor("#f57e78"), Color.parseColor("#e170b3"),
            Color.parseColor("#f4615e"), Color.parseColor("#d57c7c"),
            Color.parseColor("#e54b6a"), Color.parseColor("#f4a4a4"),
            Color.parseColor("#df7087"), Color.parseColor("#cb9186"),
            Color.parseColor("#ff7f99"), Color.parseColor("#f98c66"),
            Color.parseColor("#fe2a6a"), Color.parseColor("#ff989d"),
            Color.parseColor("#e0bead"), Color.parseColor("#32b9c8"),
            Color.parseColor("#fb457c")
    };

    /**
     * Finish codes stored in MakeupUnit's lipstick type. Each code indexes lipstickTypeString and
     * lipstickTypeDrawable, where slot 0 holds 0 for NONE.
     */
    public static final int LIPSTICK_TYPE_NONE = 0;
    public static final int LIPSTICK_TYPE_ZIRUN = 1;
    public static final int LIPSTICK_TYPE_SHUIRUN = 2;
    public static final int LIPSTICK_TYPE_YAGUANG = 3;
    public static final int LIPSTICK_TYPE_YAOCHUN = 4;

    public static final int[] lipstickTypeString = {
            0,
            R.string.ZIRUN,
            R.string.SHUIRUN,
            R.string.YAGUANG,
            R.string.YAOCHUN
    };

    public static final int[] lipstickTypeDrawable = {
            0,
            R.drawable.ZIRUN,
            R.drawable.SHUIRUN,
            R.drawable.YAGUANG,
            R.drawable.YAOCHUN
    };

    /**
     * The (int) cast truncates toward zero: 2.7 becomes 2 and -2.7 becomes -2. NaN becomes 0, and
     * out-of-range values clamp to Integer.MIN_VALUE or Integer.MAX_VALUE.
     */
    public static int[] convertFloatArray2IntArray(float[] puiFloatArray) {
        int len = puiFloatArray.length;
        int[] puiArray = new int[len];
        for (int i = 0; i < puiFloatArray.length; i++) {
            puiArray[i] = (int) puiFloatArray[i];
        }
        return puiArray;
    }

    public static float[] convertIntArray2FloatArray(int[] puiArray) {
        float[] puiFloatArray = new float[puiArray.length];
        for (int i = 0; i < puiArray.length; i++) {
            puiFloatArray[i] = (float) puiArray[i];
        }
        return puiFloatArray;
    }

    /**
     * Builds one category's units in list order, with icons under makeup/<path>. For non-ONEKEY
     * types the id is the file's position, so setId also derives locking from it. For example,
     * blush file b.png at position 2 gets icon makeup/blush/b.png, left and right
     * makeup/blush_img/b.png, id 2, and is unlocked.
     */
    public static ArrayList<MakeupUnit> getMakeupUnitList(Context context, MakeupType makeupType) {
        ArrayList<MakeupUnit> makeupUnitList = new ArrayList<MakeupUnit>();
        String makeupPath = "makeup/" + makeupType.getPath();

        if (makeupType == MakeupType.ONEKEY) {
            for (MakeupConfig2 makeup : MakeupParser.parse(context)) {
                MakeupUnit makeupUnit = new MakeupUnit(makeupType);
                makeupUnit.setIconBitmap(makeupPath + "/" + makeup.getIcon());
                makeupUnit.setId(makeup.getIndex());
                makeupUnitList.add(makeupUnit);
            }
        } else {
            List<String> fileList = Arrays.asList(AssetUtils.listFiles(context, makeupPath));
            for (int i = 0; i < fileList.size(); i++) {
                MakeupUnit makeupUnit = new MakeupUnit(makeupType);
                makeupUnit.setIconBitmap(makeupPath + "/" + fileList.get(i));

                // These types use one overlay image for both sides, so left and right point at the
                // same path.
                if (makeupType == MakeupType.BLUSH ||
                        makeupType == MakeupType.EYELINE ||
                        makeupType == MakeupType.EYELASH) {
                    makeupUnit.setLeftBitmap(makeupPath + "_img/" + fileList.get(i));
                    makeupUnit.setRightBitmap(makeupPath + "_img/" + fileList.get(i));
                } else if (makeupType == MakeupType.COOLEYE ||
                        makeupType == MakeupType.EYESHADOW) {
                    // The left image name adds a -left suffix to the listed file name.
                    makeupUnit.setLeftBitmap(makeupPath + "_img/" + fileList.get(i) + "-left");
                    makeupUnit.setRightBitmap(makeupPath + "_img/" + fileList.get(i));
                } else if (makeupType == MakeupType.FOUNDATION) {
                    // Lookup by folder position, so a folder holding more files than the palette
                    // has entries throws ArrayIndexOutOfBoundsException.
                    makeupUnit.setMainColor(foundationColor[i]);
                } else if (makeupType == MakeupType.LIPSTICK) {
                    makeupUnit.setMainColor(lipstickColor[i]);
                } else if (makeupType == MakeupType.HAIR) {
                    makeupUnit.setMainColor(hairColor[i]);
                }

                // The first file in each folder is flagged as the empty "no makeup" choice for
                // that type.
                if (i == 0) {
                    makeupUnit.setIsEmpty(true);
                }
                makeupUnit.setId(i);
                makeupUnitList.add(makeupUnit);
            }
        }

        return makeupUnitList;
    }

    /**
     * 将Path绘制到Bitmap上，并把被覆盖的像素标记到byte数组中
     *
     * @param width
     * @param height
     * @param bitmapPath      要标记的区域
     * @param markPaint       绘制区域所用的画笔
     * @param isFaceAsMask    为true时标记值为2，否则为1
     * @param markByteBitmap  写入标记的数组
     * @return markByteBitmap
     */
    public static byte[] markByteBitmap(int width, int height, Path bitmapPath, Paint markPaint, boolean isFaceAsMask, byte[] markByteBitmap) {
        Bitmap ABitmap = null;

        try {
            // The output array needs at least width * height entries. Index i maps to pixel (i %
            // width, i / width), so with width 4, pixel (1, 2) is i = 9.
            int pixelCount = width * height;
            int[] mARGBColor = new int[pixelCount];
            ABitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_4444);
            final Canvas ACanvas = new Canvas(ABitmap);
            // The bitmap starts fully transparent, so any non-zero pixel read back was drawn by
            // this path and paint.
            ACanvas.drawPath(bitmapPath, markPaint);

            ABitmap.getPixels(mARGBColor, 0, width, 0, 0, width, height);
            // Pixels the path did not reach keep their earlier marks, so repeated calls layer
            // regions, and a later call overwrites a mark only where it draws.
            for (int i = 0; i < pixelCount; i++) {
                // mark every pixel the path has drawn on
                if (mARGBColor[i] != 0) {
                    markByteBitmap[i] = (isFaceAsMask ? (byte) 2 : (byte) 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            // Recycled on every exit path so the temporary pixel memory does not outlive the call.
            if (ABitmap != null) {
                ABitmap.recycle();
                ABitmap = null;
            }
        }

        return markByteBitmap;
    }
}
