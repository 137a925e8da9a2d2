/*
 * Holds one selectable makeup item: its category, icon path, overlay bitmap paths, colour,
 * lipstick finish, alpha, lock state and an optional byte mask. Units are built either bare and
 * filled by setters, as getMakeupUnitList does, or from a string array whose layout depends on the
 * category. Overlay pixels are loaded from assets on the first getLeftData or getRightData call
 * and kept through SoftReferences, so they can be reloaded later from the stored paths. The dark
 * and light accessors are aliases of left and right.
 */
package cn.fenlavo.motu.effectlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;

import java.lang.ref.SoftReference;

import cn.fenlavo.motu.effectlib.MakeupConstants.MakeupType;
import app.editor.BitmapUtils2;

public class MakeupUnit extends BaseImageFiltersParam implements Comparable {

    /**
     * Opacity from 0 to 1. The array constructor maps a 0..255 value into this range.
     */
    private float mAlpha = 1.0f;
    private int mId;
    private SoftReference<int[]> mLeftDataSR;
    private SoftReference<int[]> mRightDataSR;
    private String mLeftBitmap;
    private String mRightBitmap;
    private String mIconBitmap;
    /**
     * Stays the constructor's (0, 0) Point until getLeftData loads the image and replaces it with
     * the real size.
     */
    private Point mLeftSize;
    private byte[] mMask;
    private boolean mIsLocked;
    private MakeupType mMakeupType;

    private boolean mIsEmpty = false;
    private int mMainColor;
    private int mLipstickType = MakeupConstants.LIPSTICK_TYPE_SHUIRUN;  // 唇彩分了几种固定的情形

    private Point mRightSize;

    public MakeupUnit(MakeupType makeupType) {
        super(null);
        mLeftSize = new Point();
        mRightSize = new Point();
        mMask = null;
        mIsLocked = false;
        this.mMakeupType = makeupType;
    }

    /**
     * Expected layouts are: FOUNDATION and HAIR {colour, alpha?}; LIPSTICK {colour, finish,
     * alpha?}; BLUSH, EYELINE and EYELASH {left path, alpha?}; EYESHADOW {light, dark, alpha?};
     * COOLEYE {left, right, alpha?}. The optional alpha is read only when the array has exactly
     * that extra element. A malformed colour makes Color.parseColor throw
     * IllegalArgumentException, and a malformed number throws NumberFormatException.
     */
    public MakeupUnit(MakeupType makeupType, String[] values) {
        super(values);
        mLeftSize = new Point();
        mRightSize = new Point();
        mMask = null;
        mIsLocked = false;
        this.mMakeupType = makeupType;

        int alpha = 0xFF;
        switch (makeupType) {
            case FOUNDATION:
                setMainColor(Color.parseColor(values[0]));
                if (values.length == 2) {
                    alpha = Integer.parseInt(values[1]);
                }
                break;

            case LIPSTICK:
                setMainColor(Color.parseColor(values[0]));
                setLipstickType(Integer.parseInt(values[1]));
                if (values.length == 3) {
                    alpha = Integer.parseInt(values[2]);
                }
                break;

            case BLUSH:
            case EYELINE:
            case EYELASH:
                setLeftBitmap(values[0]);
                if (values.length == 2) {
                    alpha = Integer.parseInt(values[1]);
                }
                break;

            case EYESHADOW:
                // The light image is stored as the right bitmap and the dark image as the left
                // bitmap.
                setLightBitmap(values[0]);
                setDarkBitmap(values[1]);
                if (values.length == 3) {
                    alpha = Integer.parseInt(values[2]);
                }
                break;

            case HAIR:
                setMainColor(Color.parseColor(values[0]));
                if (values.length == 2) {
                    alpha = Integer.parseInt(values[1]);
                }
                break;

            case COOLEYE:
                setLeftBitmap(values[0]);
                setRightBitmap(values[1]);
                if (values.length == 3) {
                    alpha = Integer.parseInt(values[2]);
                }
                break;
            // ONEKEY is marked uninitialized and returns early, so it keeps the default alpha of
            // 1.0.
            default:
                setInitialized(false);
                return;
        }

        // Out-of-range input falls back to 255. For example, 128 gives about 0.502, while 300 or
        // -1 gives 1.0.
        setAlpha((alpha < 0 || alpha > 255 ? 255 : alpha) / 255.0f);
        setInitialized(true);
    }

    /**
     * Orders by type priority, ascending, and also accepts a bare MakeupType. For example, a
     * LIPSTICK unit (2) against EYESHADOW (1) returns 1, so lipstick sorts after eyeshadow. Any
     * other argument compares as 0.
     */
    @Override
    public int compareTo(Object another) {

        MakeupType comparedDB = null;

        if (another instanceof MakeupUnit) {
            comparedDB = ((MakeupUnit) another).mMakeupType;
            return mMakeupType.getPriority() - comparedDB.getPriority();
        } else if (another instanceof MakeupType) {
            comparedDB = ((MakeupType) another);
            return mMakeupType.getPriority() - comparedDB.getPriority();
        } else {
            return 0;
        }

    }

    /**
     * Units match when both icon paths are non-empty and equal, and for LIPSTICK the finish must
     * match too. A unit with no icon does not equal even itself.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof MakeupUnit)) {
            return false;
        }

        MakeupUnit db = (MakeupUnit) o;
        if (TextUtils.isEmpty(db.getIconBitmap()) || TextUtils.isEmpty(getIconBitmap())) {
            return false;
        }

        if (mMakeupType == MakeupType.LIPSTICK) {
            if (mLipstickType != db.getLipstickType()) {
                return false;
            }
        }

        return getIconBitmap().equals(db.getIconBitmap());
    }

    public float getAlpha() {
        return mAlpha;
    }

    public String getDarkBitmap() {
        return mLeftBitmap;
    }

    public String getIconBitmap() {
        return mIconBitmap;
    }

    public int getId() {
        return mId;
    }

    public String getLeftBitmap() {
        return mLeftBitmap;
    }

    /**
     * Reloads from mLeftBitmap when nothing is cached or the soft reference was cleared, recording
     * the bitmap size on success. If no image ever loaded, it returns a fresh two-element
     * placeholder.
     */
    public int[] getLeftData(Context context) {
        if (mLeftDataSR == null || mLeftDataSR.get() == null) {
            if (mLeftBitmap != null) {
                Bitmap bmp = BitmapUtils2.loadAssetBitmap(context, mLeftBitmap);
                if (bmp != null) {
                    mLeftSize = new Point(bmp.getWidth(), bmp.getHeight());
                    int[] data = new int[bmp.getWidth() * bmp.getHeight()];
                    bmp.getPixels(data, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
                    mLeftDataSR = new SoftReference<>(data);
                }
            }
        }

        if (mLeftDataSR == null) {
            return new int[2];
        }

        return mLeftDataSR.get();
    }

    /**
     * mLeftSize is set by the constructor, so this load runs only after setLeftSize(null).
     * Otherwise, call getLeftData first to get the real size.
     */
    public Point getLeftSize(Context context) {
        if (mLeftSize == null) {
            getLeftData(context);
        }
        return mLeftSize;
    }

    public String getLightBitmap() {
        return mRightBitmap;
    }

    public int getLipstickType() {
        return mLipstickType;
    }

    public boolean getLocked() {
        return mIsLocked;
    }

    public int getMainColor() {
        return mMainColor;
    }

    public MakeupType getMakeupType() {
        return mMakeupType;
    }

    public byte[] getMask() {
        return mMask;
    }

    public String getRightBitmap() {
        return mRightBitmap;
    }

    /**
     * Without a right path it falls back to the left image and shares its array and Point, which
     * is how single-image types built from strings get both sides.
     */
    public int[] getRightData(Context context) {
        if (mRightDataSR == null || mRightDataSR.get() == null) {
            if (mRightBitmap != null) {
                Bitmap bmp = BitmapUtils2.loadAssetBitmap(context, mRightBitmap);
                if (bmp != null) {
                    mRightSize = new Point(bmp.getWidth(), bmp.getHeight());
                    int[] data = new int[bmp.getWidth() * bmp.getHeight()];
                    bmp.getPixels(data, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
                    mRightDataSR = new SoftReference<>(data);
                }
            } else if (mLeftBitmap != null) {
                int[] data = getLeftData(context);
                mRightDataSR = new SoftReference<>(data);
                mRightSize = getLeftSize(context);
            }
        }

        if (mRightDataSR == null) {
            return new int[2];
        }
        return mRightDataSR.get();
    }

    public Point getRightSize(Context context) {
        if (mRightSize == null) {
            getRightData(context);
        }
        return mRightSize;
    }

    public boolean isEmpty() {
        return mIsEmpty;
    }

    /**
     * The paths are kept, so later data calls reload the pixels.
     */
    public void release() {
        mLeftDataSR = null;
        mRightDataSR = null;
        mMask = null;
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }


    public void setDarkBitmap(String darkBitmap) {
        mLeftBitmap = darkBitmap;
    }

    public void setIconBitmap(String iconBitmap) {
        mIconBitmap = iconBitmap;
    }

    /**
     * Also sets the lock: ONEKEY ids above 0, HAIR ids above 3 and other types' ids above 2 are
     * locked. For example, id 3 is unlocked for HAIR but locked for LIPSTICK. Call setLocked
     * afterwards to override this.
     */
    public void setId(int id) {
        mId = id;
        if (mMakeupType == MakeupType.ONEKEY) {
            setLocked(id <= 0 ? false : true);
        } else if (mMakeupType == MakeupType.HAIR) {
            setLocked(id <= 3 ? false : true);
        } else {
            setLocked(id <= 2 ? false : true);
        }
    }

    public void setIsEmpty(boolean isEmpty) {
        this.mIsEmpty = isEmpty;
    }

    public void setLeftBitmap(String leftBitmap) {
        mLeftBitmap = leftBitmap;
    }

    /**
     * Does not update mLeftSize, so set the size alongside the data.
     */
    public void setLeftData(int[] leftData) {
        mLeftDataSR = new SoftReference<>(leftData);
    }

    public void setLeftSize(Point leftSize) {
        mLeftSize = leftSize;
    }

    public void setLightBitmap(String lightBitmap) {
        mRightBitmap = lightBitmap;
    }

    public void setLipstickType(int lipstickType) {
        mLipstickType = lipstickType;
    }

    public void setLocked(boolean isLocked) {
        mIsLocked = isLocked;
    }

    public void setMainColor(int mainColor) {
        this.mMainColor = mainColor;
    }

    public void setMakeupType(MakeupType makeupType) {
        mMakeupType = makeupType;
    }

    public void setMask(byte[] mask) {
        mMask = mask;
    }

    public void setRightBitmap(String rightBitmap) {
        mRightBitmap = rightBitmap;
    }

    public void setRightData(int[] rightData) {
        mRightDataSR = new SoftReference<>(rightData);
    }

    public void setRightSize(Point rightSize) {
        mRightSize = rightSize;
    }
}
