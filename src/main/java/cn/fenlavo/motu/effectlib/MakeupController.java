/*
 * Keeps one shared controller that holds an ordered list of makeup steps and renders them onto a
 * stored copy of a source bitmap, passing pixel arrays through the makeup library class in list
 * order. Callers first call initMakeupEffect to store the image and an application context. They
 * then add, replace or remove units and adjust alpha, lipstick type or masks, and
 * getPerformedBitmap runs every step into a new bitmap. Adjustment points move between the
 * library's landmark state and Point lists through getAdjustPoints and setAdjustPoints; the
 * one-key read records the point counts that setAdjustPointsUnderOneKey later uses to split a
 * combined list. releaseMakeupEffect frees units and the bitmap and drops the shared instance.
 */
package cn.fenlavo.motu.effectlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.util.SparseArray;
import android.util.SparseIntArray;

import cn.garrilix.lib.makeup;
import cn.fenlavo.motu.effectlib.MakeupConstants.MakeupType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.editor.BitmapUtils2;
import app.editor.ColorCurves2;
import app.editor.CommonUtils;
import app.editor.FloatPoint;
import app.editor.Logger;
import app.editor.MakeupConfig2;

public class MakeupController {
    /**
     * Created lazily by getInstance and set back to null by releaseMakeupEffect, so the next
     * getInstance builds a fresh controller.
     */
    private static MakeupController sController;

    /**
     * Current slider progress per makeup index; setAlphaFactorUnderOneKey stores alpha times 100
     * here, so 0.4 becomes 40.
     */
    public SparseIntArray mMakeupAlphaProgress;
    /**
     * Default progress per index, filled once in the constructor; clearOperation and
     * recoveryDefaultProgress leave it intact so progress can be refilled from it.
     */
    public SparseIntArray mMakeupAlphaDefaultProgress;
    public SparseArray<MakeupUnit> mMakeupOperations;
    /**
     * Selection value per key; SparseIntArray.get yields 0 for a key never set, while
     * removeSelected stores -1.
     */
    private SparseIntArray mSelectedArray;
    /**
     * Working source image, set from BitmapUtils2.copyBitmap; getPerformedBitmap reads it and
     * never writes to it.
     */
    private Bitmap mOriginalBitmap;

    /**
     * Steps in render order; addOperation keeps at most one unit per MakeupType and re-sorts only
     * when it appends a new type.
     */
    private ArrayList<MakeupUnit> mStepList;
    private boolean hasFace;
    /**
     * Number of lip points in the last ONEKEY point list; zero until getAdjustPoints(ONEKEY) runs.
     */
    private int mTipsPointCount;
    /**
     * Number of points from both eyes in the last ONEKEY point list.
     */
    private int mEyePointCount;
    private int mBlushPointCount;
    private Point mLeftEye;
    private Point mRightEye;
    private Context mContext;
    private int mSelectedLipstickType;
    /**
     * Hair mask shared across replacements: addOperation copies it into any mask-using unit that
     * replaces an existing one.
     */
    private byte[] hairMask;
    /**
     * Highlight pixels loaded on first lipstick render and reused; width and height below describe
     * this array.
     */
    private int[] mLipstickHighLightData;
    private int mLipstickHighLightWidth;
    private int mLipstickHighLightHeight;
    /**
     * Recomputed by hasLockedFunction and overwritten by setUseLockedFunction; the last call wins.
     */
    private boolean mHasLockedFunc;

    /**
     * Seeds both progress arrays with the same alpha per MAKEUP_INDEX entry, keyed by getIndex, so
     * current and default start equal.
     */
    private MakeupController() {
        mSelectedArray = new SparseIntArray();
        mSelectedLipstickType = 1;
        hasFace = false;
        mLeftEye = null;
        mRightEye = null;
        hairMask = null;
        mMakeupOperations = new SparseArray<MakeupUnit>(MakeupConstants.MAKEUP_INDEX.length);
        mMakeupAlphaProgress = new SparseIntArray(MakeupConstants.MAKEUP_INDEX.length);
        mMakeupAlphaDefaultProgress = new SparseIntArray(MakeupConstants.MAKEUP_INDEX.length);
        mTipsPointCount = 0;
        mEyePointCount = 0;
        mBlushPointCount = 0;
        mHasLockedFunc = false;
        mStepList = new ArrayList<MakeupUnit>();
        for (int i = 0; i < MakeupConstants.MAKEUP_INDEX.length; i++) {
            mMakeupAlphaProgress.put(MakeupConstants.MAKEUP_INDEX[i].getIndex(),
                    MakeupConstants.MAKEUP_INDEX[i].getAlpha());
            mMakeupAlphaDefaultProgress.put(MakeupConstants.MAKEUP_INDEX[i].getIndex(),
                    MakeupConstants.MAKEUP_INDEX[i].getAlpha());
        }
    }

    /**
     * Matches by the type's int index rather than by the enum, because mSelectedArray keys are
     * ints; used only by updateSelectedArray.
     */
    private boolean containInStepList(int id) {
        for (MakeupUnit unit : mStepList) {
            if (unit.getMakeupType().getIndex() == id) {
                return true;
            }
        }
        return false;
    }

    public static MakeupController getInstance() {
        if (sController == null) {
            sController = new MakeupController();
        }
        return sController;
    }

    /**
     * Needs mContext, so initMakeupEffect must run before the first lipstick render; the asset is
     * decoded once and its pixels are kept in the fields.
     */
    private int[] getLipstickHighLightImageData() {
        if (mLipstickHighLightData == null) {
            Bitmap highlightMap = BitmapUtils2.loadAssetBitmap(mContext, "makeup/lipstick_highlight");
            mLipstickHighLightWidth = highlightMap.getWidth();
            mLipstickHighLightHeight = highlightMap.getHeight();
            mLipstickHighLightData = new int[mLipstickHighLightWidth * mLipstickHighLightHeight];
            highlightMap.getPixels(mLipstickHighLightData, 0, mLipstickHighLightWidth, 0, 0,
                    mLipstickHighLightWidth, mLipstickHighLightHeight);
        }
        return mLipstickHighLightData;
    }

    /**
     * Lets callers test for a live controller without creating one as getInstance would.
     */
    public static boolean hasInstance() {
        return sController != null;
    }

    /**
     * An empty unit acts as a delete of its type. A new type is appended and the list is
     * re-sorted. An existing type is swapped in at the same index, so render order holds without
     * sorting.
     */
    public void addOperation(MakeupUnit unit) {
        if (unit.isEmpty()) {
            removeOperation(unit);
            return;
        }
        int position = containsMakeupUnit(unit.getMakeupType());
        if (position == -1) {
            mStepList.add(unit);
            // Sorting here fixes the render order by MakeupUnit's natural ordering, because
            // getPerformedBitmap applies steps strictly in list order.
            Collections.sort(mStepList);
            // Only a new HAIR unit that uses a mask updates the shared hairMask; other new units
            // leave it alone.
            if (unit.getMakeupType().isUseMask() && unit.getMakeupType() == MakeupType.HAIR)
                hairMask = unit.getMask();
            return;
        }
        // Replacing an existing unit keeps its alpha
        MakeupUnit oldUnit = mStepList.remove(position);
        unit.setAlpha(oldUnit.getAlpha());
        // For every mask-using type, the shared hairMask replaces whatever mask the incoming unit
        // carried.
        if (unit.getMakeupType().isUseMask())
            unit.setMask(hairMask);
        mStepList.add(position, unit);

    }

    /**
     * Progress is emptied but defaults remain, so getProgress refills each key lazily; hairMask
     * and the selection array are untouched.
     */
    public void clearOperation() {
        mMakeupOperations.clear();
        mMakeupAlphaProgress.clear();
        mStepList.clear();
    }

    /**
     * Returns the index of the first unit whose type is the given enum, or -1 when none is
     * present.
     */
    public int containsMakeupUnit(MakeupConstants.MakeupType type) {
        int pos = 0;
        for (int i = 0; i < mStepList.size(); i++) {
            if (mStepList.get(i).getMakeupType() == type) {
                pos = i;
                return pos;
            }
        }
        return -1;
    }

    /**
     * Builds the config entry: id is path, an underscore and the unit id; alpha is truncated to a
     * percent, so 0.755 gives 75. Only LIPSTICK records a lipstick type.
     */
    public MakeupConfig2.MakeupUnitInfo convert2UnitData(MakeupUnit unit) {
        MakeupConfig2.MakeupUnitInfo info = new MakeupConfig2.MakeupUnitInfo();
        info.setId(unit.getMakeupType().getPath() + "_" + unit.getId());
        info.setAlpha((int) (unit.getAlpha() * 100));
        if (unit.getMakeupType() == MakeupType.LIPSTICK)
            info.setType(unit.getLipstickType());

        return info;
    }

    /**
     * Reads the library's current landmarks or control points for the type and converts the floats
     * to int Points; types without a case, such as HAIR, yield an empty list.
     */
    public ArrayList<Point> getAdjustPoints(MakeupType type) {
        ArrayList<Point> list = new ArrayList<Point>();
        // Default first arguments for the blusher control-point calls; the pupil cases overwrite
        // them before use.
        float[] leftPt = new float[] {
                160, 200
        };
        float[] rightPt = new float[] {
                260, 200
        };
        float[] buf;
        int[] bufInt;
        int num;
        switch (type) {
            case LIPSTICK:
                num = makeup.getLipsLandmarkNum();
                buf = new float[num * 2];
                makeup.getLipsLandmarks(buf, num);
                bufInt = MakeupConstants.convertFloatArray2IntArray(buf);
                list.addAll(CommonUtils.toPointList(bufInt));
                break;
            case EYESHADOW:
            case EYELASH:
            case EYELINE:
                num = makeup.getEyePartsLandmarkNum();
                float[] bufLeft = new float[num * 2];
                float[] bufRight = new float[num * 2];
                makeup.getLeftEyePartsLandmarks(bufLeft, num);
                makeup.getRightEyePartsLandmarks(bufRight, num);

                int[] bufLeftInt = MakeupConstants.convertFloatArray2IntArray(bufLeft);
                int[] bufRightInt = MakeupConstants.convertFloatArray2IntArray(bufRight);
                list.addAll(CommonUtils.toPointList(bufLeftInt));
                list.addAll(CommonUtils.toPointList(bufRightInt));
                break;
            case FOUNDATION:
            case COOLEYE:
                leftPt[0] = 208;
                leftPt[1] = 137;
                rightPt[0] = 152;
                rightPt[1] = 137;
                buf = new float[2];
                float[] buf2 = new float[2];
                makeup.getLeftPupilCtrlPt(leftPt, buf);
                makeup.getRightPupilCtrlPt(rightPt, buf2);
                int[] bufInt1 = MakeupConstants.convertFloatArray2IntArray(buf);
                int[] bufInt2 = MakeupConstants.convertFloatArray2IntArray(buf2);
                list.addAll(CommonUtils.toPointList(bufInt1));
                list.addAll(CommonUtils.toPointList(bufInt2));
                break;
            case BLUSH:
                buf = new float[2];
                buf2 = new float[2];
                makeup.getLeftBlusherCtrlPt(leftPt, buf);
                makeup.getRightBlusherCtrlPt(rightPt, buf2);
                bufInt1 = MakeupConstants.convertFloatArray2IntArray(buf);
                bufInt2 = MakeupConstants.convertFloatArray2IntArray(buf2);
                list.addAll(CommonUtils.toPointList(bufInt1));
                list.addAll(CommonUtils.toPointList(bufInt2));
                break;
            // Concatenates lips, left eye, right eye, two blush points and two pupil points in
            // that order, recording the lip and eye counts as it goes. For example, 18 lip points
            // and 12 eye points give counts 18 and 12 and a list of 34.
            case ONEKEY:
                num = makeup.getLipsLandmarkNum();
                buf = new float[num * 2];
                makeup.getLipsLandmarks(buf, num);
                bufInt = MakeupConstants.convertFloatArray2IntArray(buf);
                list.addAll(CommonUtils.toPointList(bufInt));
                mTipsPointCount = list.size();

                num = makeup.getEyePartsLandmarkNum();
                bufLeft = new float[num * 2];
                bufRight = new float[num * 2];
                makeup.getLeftEyePartsLandmarks(bufLeft, num);
                makeup.getRightEyePartsLandmarks(bufRight, num);

                bufLeftInt = MakeupConstants.convertFloatArray2IntArray(bufLeft);
                bufRightInt = MakeupConstants.convertFloatArray2IntArray(bufRight);
                list.addAll(CommonUtils.toPointList(bufLeftInt));
                list.addAll(CommonUtils.toPointList(bufRightInt));
                mEyePointCount = list.size() - mTipsPointCount;

                buf = new float[2];
                buf2 = new float[2];
                makeup.getLeftBlusherCtrlPt(leftPt, buf);
                makeup.getRightBlusherCtrlPt(rightPt, buf2);
                bufInt1 = MakeupConstants.convertFloatArray2IntArray(buf);
                bufInt2 = MakeupConstants.convertFloatArray2IntArray(buf2);
                list.addAll(CommonUtils.toPointList(bufInt1));
                list.addAll(CommonUtils.toPointList(bufInt2));
                // Fixed at 2, matching the two control points added just above.
                mBlushPointCount = 2;

                // The pupil calls get their own first arguments, reset only after the blush calls
                // have used the defaults.
                leftPt[0] = 208;
                leftPt[1] = 137;
                rightPt[0] = 152;
                rightPt[1] = 137;
                buf = new float[2];
                buf2 = new float[2];
                makeup.getLeftPupilCtrlPt(leftPt, buf);
                makeup.getRightPupilCtrlPt(rightPt, buf2);
                bufInt1 = MakeupConstants.convertFloatArray2IntArray(buf);
                bufInt2 = MakeupConstants.convertFloatArray2IntArray(buf2);
                list.addAll(CommonUtils.toPointList(bufInt1));
                list.addAll(CommonUtils.toPointList(bufInt2));
                break;

        }

        return list;
    }

    /**
     * This and the two getters below are meaningful only after getAdjustPoints(ONEKEY); they read
     * 0 before that.
     */
    public int getBlushPointCount() {
        return mBlushPointCount;
    }

    public int getEyePointCount() {
        return mEyePointCount;
    }

    public int getLipsPointCount() {
        return mTipsPointCount;
    }

    /**
     * Only HAIR has a stored mask; other types get null even if their unit carries one.
     */
    public byte[] getMask(MakeupType type) {
        if (type == MakeupType.HAIR) {
            return hairMask;
        }
        return null;
    }

    /**
     * Reads the source pixels once, applies each step in list order, and returns a new ARGB_8888
     * bitmap, or null with no source or on OutOfMemoryError. Most steps pass the same array as
     * input and output, so they work in place.
     */
    public Bitmap getPerformedBitmap() {
        if (mOriginalBitmap == null)
            return null;

        Bitmap outputBitmap = null;
        int width = mOriginalBitmap.getWidth();
        int height = mOriginalBitmap.getHeight();
        try {
            Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            int[] input = new int[width * height];
            int[] output = new int[width * height];
            if (mOriginalBitmap == null) {
                return null;
            }
            mOriginalBitmap.getPixels(input, 0, width, 0, 0, width, height);
            for (int i = 0; i < mStepList.size(); i++) {

                MakeupUnit unit = mStepList.get(i);
                switch (unit.getMakeupType()) {
                    case LIPSTICK:
                        // Called for its side effect of filling the highlight fields passed in the
                        // next call.
                        getLipstickHighLightImageData();
                        // Color is passed as blue, green, red bytes; strength is unit alpha times
                        // the type's total alpha, so 0.5 and 0.8 give 0.4.
                        makeup.makeupLipGlosscolo(input, input, width, height, mLipstickHighLightData,
                                mLipstickHighLightWidth, mLipstickHighLightHeight,
                                (byte)Color.blue(unit.getMainColor()), (byte)Color.green(unit.getMainColor()), (byte)Color.red(unit.getMainColor()), unit.getAlpha()*unit.getMakeupType().getTotalAlpha(), unit.getLipstickType());
                        break;
                    case EYELASH:
                    case EYELINE:
                        makeup.makeupEyeParts(input, input, width, height, unit.getLeftData(mContext),
                                unit.getLeftSize(mContext).x, unit.getLeftSize(mContext).y,
                                unit.getAlpha() * unit.getMakeupType().getTotalAlpha());
                        break;
                    case EYESHADOW:
                        makeup.makeupEyeShadow(input, input, width, height, unit.getRightData(mContext),
                                unit.getLeftData(mContext), unit.getLeftSize(mContext).x,
                                unit.getLeftSize(mContext).y, unit.getAlpha() * unit.getMakeupType().getTotalAlpha());
                        break;
                    case COOLEYE:
                        makeup.makeupPupil(input, input, width, height, unit.getLeftData(mContext),
                                unit.getLeftSize(mContext).x, unit.getLeftSize(mContext).y,
                                unit.getRightData(mContext), unit.getRightSize(mContext).x,
                                unit.getRightSize(mContext).y, unit.getAlpha() * unit.getMakeupType().getTotalAlpha());
                        break;
                    case FOUNDATION:

                        makeup.changeFoundation(input, input, width, height, (byte)Color.blue(unit.getMainColor()), (byte)Color.green(unit.getMainColor()), (byte)Color.red(unit.getMainColor()), unit.getAlpha()*unit.getMakeupType().getTotalAlpha());
                        break;
                    case HAIR:
                        // Without a mask the whole-image dye call is used; with one, the masked
                        // variant limits the effect to that mask.
                        if (unit.getMask() == null) {
                            makeup.hairDye(input, output, width, height, (byte)Color.blue(unit.getMainColor()), (byte)Color.green(unit.getMainColor()), (byte)Color.red(unit.getMainColor()), unit.getAlpha()*unit.getMakeupType().getTotalAlpha());
                        } else {
                            makeup.hairDyeEffect(input, output, unit.getMask(), width, height, (byte)Color.blue(unit.getMainColor()), (byte)Color.green(unit.getMainColor()), (byte)Color.red(unit.getMainColor()), unit.getAlpha()*unit.getMakeupType().getTotalAlpha());
                        }
                        // Runs before the swap, so it receives the pre-dye pixels in input and the
                        // dyed pixels in output.
                        ColorCurves2.applyBlurredOverlay(input, output, width, height);
                        // Hair dye writes into the second buffer, which becomes the working one
                        int[] temp = input;
                        input = output;
                        output = temp;
                        break;
                    case BLUSH:
                        makeup.makeupBlusher(input, input, width, height, unit.getLeftData(mContext),
                                unit.getLeftSize(mContext).x, unit.getLeftSize(mContext).y,
                                unit.getAlpha() * unit.getMakeupType().getTotalAlpha());
                        break;
                    // ONEKEY and any type without a case draw nothing here; their effect comes
                    // only from the separate units in the list.
                    default:
                        break;
                }
            }

            // After any hair swaps, input always refers to the buffer holding the latest result.
            resultBitmap.setPixels(input, 0, width, 0, 0, width, height);
            outputBitmap = resultBitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return outputBitmap;
    }

    /**
     * Restores the default for a key missing after clearOperation; a key absent from the defaults
     * too is stored and returned as 0.
     */
    public int getProgress(int type) {

        if (mMakeupAlphaProgress.indexOfKey(type) < 0)
            mMakeupAlphaProgress.put(type, mMakeupAlphaDefaultProgress.get(type));
        return mMakeupAlphaProgress.get(type);
    }

    /**
     * Returns 0 for a key never set, and -1 after removeSelected.
     */
    public int getSelected(int type) {
        return mSelectedArray.get(type);
    };

    public int getSelectedLipstickType() {
        return mSelectedLipstickType;
    }

    /**
     * A ONEKEY unit counts as locked whatever its flag; the scan stops at the first locked or
     * ONEKEY unit and overwrites any value set by setUseLockedFunction.
     */
    public boolean hasLockedFunction() {
        mHasLockedFunc = false;
        for (MakeupUnit unit : mStepList) {
            if (unit == null) continue;
            Logger.debug("GMUEffect","check lock type %s, id %d, isLocked=%b", unit.getMakeupType(),unit.getId(), unit.getLocked());
            if (unit.getMakeupType() == MakeupType.ONEKEY) {
                mHasLockedFunc = true;
                break;
            }
            if (unit.getLocked() == true) {
                mHasLockedFunc = true;
                break;
            }
        }
        if (!mHasLockedFunc) Logger.debug("GMUEffect","no lock unit found");
        return mHasLockedFunc;
    }

    /**
     * Returns three flags by path substring: [0] foundation or blush, [1] any path containing
     * "eye", [2] lipstick. Branch order decides overlaps, so a path containing both "blush" and
     * "eye" sets only [0].
     */
    public boolean[] hasMakeupType() {
        boolean[] outMsk = new boolean[3];
        for (MakeupUnit unit : mStepList) {
            String path = unit.getMakeupType().getPath();
            if (path.contains("foundation") || path.contains("blush")) {
                outMsk[0] = true;
            } else if (path.contains("eye") || path.contains("eye")) {
                outMsk[1] = true;
            } else if (path.contains("lipstick")) {
                outMsk[2] = true;
            }
        }
        return outMsk;
    }

    /**
     * Must run before rendering. Keeping the application context rather than the given one stops
     * the shared controller from holding a screen's context.
     */
    public void initMakeupEffect(Bitmap original, Context context) {
        mOriginalBitmap = BitmapUtils2.copyBitmap(original, true);
        mContext = context.getApplicationContext();
    }

    public boolean isEmpty() {
        return mStepList.size() == 0 ? true : false;
    }

    /**
     * True only after setEyePosisiton has stored both points.
     */
    public boolean isSetEyePosition() {
        return mLeftEye != null && mRightEye != null ? true : false;
    }

    /**
     * Requires equal list sizes, then returns false as soon as a config unit and a current unit of
     * the same type differ under equals.
     */
    public boolean isSuitUsed(MakeupConfig2 config) {
        if (config == null) {
            return false;
        }
        List<MakeupUnit> list = config.toMakeupUnits();
        if (list.size() != mStepList.size())
            return false;
        for (MakeupUnit checkUnit : list) {
            for (MakeupUnit existUnit : mStepList) {
                if (checkUnit.getMakeupType() == existUnit.getMakeupType()) {
                    if (!checkUnit.equals(existUnit))
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * Rebuilds current progress as an exact copy of the defaults, dropping keys that have no
     * default.
     */
    public void recoveryDefaultProgress() {
        mMakeupAlphaProgress.clear();
        for (int i = 0; i < mMakeupAlphaDefaultProgress.size(); ++i) {
            int key = mMakeupAlphaDefaultProgress.keyAt(i);
            int value = mMakeupAlphaDefaultProgress.valueAt(i);

            mMakeupAlphaProgress.put(key, value);
        }
    }

    /**
     * Releases each unit, clears steps, selections and the hair mask, and recycles the working
     * bitmap, then drops the shared instance so getInstance starts over.
     */
    public void releaseMakeupEffect() {
        for (MakeupUnit unit : mStepList) {
            if (unit != null) {
                unit.release();
            }
        }
        hairMask = null;
        mStepList.clear();
        mSelectedArray.clear();
        if (mOriginalBitmap != null && !mOriginalBitmap.isRecycled()) {
            mOriginalBitmap.recycle();
            mOriginalBitmap = null;
        }
        sController = null;
    }

    /**
     * Removes the first unit of the same type, whether or not it is the object passed in.
     */
    public void removeOperation(MakeupUnit unit) {
        int pos = containsMakeupUnit(unit.getMakeupType());
        if (pos >= 0 && pos < mStepList.size())
            mStepList.remove(pos);
    }

    /**
     * Stores -1 instead of only deleting the key, so getSelected reports -1 rather than the
     * default 0.
     */
    public void removeSelected(int type) {
        int indexPos = mSelectedArray.indexOfKey(type);
        if (indexPos >= 0) {
            mSelectedArray.removeAt(indexPos);
        }
        mSelectedArray.put(type, -1);
    };

    /**
     * Inverse of getAdjustPoints: the Points are flattened to ints, split per type and written
     * back to the library; a null list or null int array changes nothing.
     */
    public void setAdjustPoints(MakeupType type, ArrayList<Point> list) {
        if (list == null) {
            return;
        }
        int size = list.size();
        float[] leftPt = new float[] {
                160, 200
        };
        float[] rightPt = new float[] {
                260, 200
        };
        int[] intList = FloatPoint.toInterleavedArray(list);
        if (intList == null) {
            return;
        }
        switch (type) {
            case LIPSTICK:
                int[] lipsPts = Arrays.copyOf(intList, intList.length);
                float[] lipsPtsFloat = MakeupConstants.convertIntArray2FloatArray(lipsPts);
                // Lipstick passes the whole array with the point count.
                makeup.updateLipsLandmarks(lipsPtsFloat, size);
                break;
            case EYESHADOW:
            case EYELASH:
            case EYELINE:
                // With two ints per point, 12 points give 24 ints: [0,12) go left and [12,24) go
                // right, each passed with count 6.
                int[] bufLeft = Arrays.copyOf(intList, size);
                int[] bufRight = Arrays.copyOfRange(intList, size, size + size);

                float[] bufLeftFloat = MakeupConstants.convertIntArray2FloatArray(bufLeft);
                float[] bufRightFloat = MakeupConstants.convertIntArray2FloatArray(bufRight);

                makeup.updateLeftEyePartsLandmarks(bufLeftFloat, size / 2);
                makeup.updateRightEyePartsLandmarks(bufRightFloat, size / 2);

                break;
            case FOUNDATION:
            case COOLEYE:
                leftPt[0] = 208;
                leftPt[1] = 137;
                rightPt[0] = 152;
                rightPt[1] = 137;

                // For two points the array holds four ints, so each side gets one x,y pair; the
                // first arguments are the pupil values set above.
                bufLeft = Arrays.copyOf(intList, size);
                bufRight = Arrays.copyOfRange(intList, size, size + size);

                bufLeftFloat = MakeupConstants.convertIntArray2FloatArray(bufLeft);
                bufRightFloat = MakeupConstants.convertIntArray2FloatArray(bufRight);

                makeup.updateLeftPupilCtrlPt(leftPt, bufLeftFloat);
                makeup.updateRightPupilCtrlPt(rightPt, bufRightFloat);

                break;
            case BLUSH:

                bufLeft = Arrays.copyOf(intList, size);
                bufRight = Arrays.copyOfRange(intList, size, size + size);

                bufLeftFloat = MakeupConstants.convertIntArray2FloatArray(bufLeft);
                bufRightFloat = MakeupConstants.convertIntArray2FloatArray(bufRight);

                // Blush keeps the default first arguments declared at the top of the method.
                makeup.updateLeftBlusherCtrlPt(leftPt, bufLeftFloat);
                makeup.updateRightBlusherCtrlPt(rightPt, bufRightFloat);
                break;
        }
    }

    /**
     * Splits a list laid out as getAdjustPoints(ONEKEY) builds it, using the recorded lip and eye
     * counts. The blush slice ends at a fixed 32 and the pupil slice at a fixed 34, which match
     * only when lips plus eyes equal 30; for example, 18 and 12 give blush 30..32 and pupils
     * 32..34.
     */
    public void setAdjustPointsUnderOneKey(ArrayList<Point> list) {

        if (list == null) {
            return;
        }

        try {
            int mLipPtCount = getLipsPointCount();
            int mEyePtCount = getEyePointCount();

            ArrayList<Point> lipsPoints = new ArrayList<Point>();
            // All slices are taken before any update, so a bounds failure here changes no
            // landmarks.
            lipsPoints.addAll(list.subList(0, mLipPtCount));

            ArrayList<Point> leftEyePoints = new ArrayList<Point>();
            int eyeEnd = mLipPtCount + mEyePtCount;
            leftEyePoints.addAll(list.subList(mLipPtCount, eyeEnd));

            ArrayList<Point> leftBlushPoints = new ArrayList<Point>();
            leftBlushPoints.addAll(list.subList(eyeEnd, 32));

            ArrayList<Point> leftEyeBallPoints = new ArrayList<Point>();
            leftEyeBallPoints.addAll(list.subList(eyeEnd + 2, 34));

            setAdjustPoints(MakeupType.LIPSTICK, lipsPoints);
            // Both eyes' points go through the EYESHADOW case, which divides them into left and
            // right halves.
            setAdjustPoints(MakeupType.EYESHADOW, leftEyePoints);
            setAdjustPoints(MakeupType.BLUSH, leftBlushPoints);
            setAdjustPoints(MakeupType.COOLEYE, leftEyeBallPoints);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only the unit's alpha; it has no effect when the type is absent, and progress arrays
     * are not updated.
     */
    public void setAlpha(MakeupType type, float alpha) {
        int position = containsMakeupUnit(type);
        if (position >= 0 && position < mStepList.size()) {
            mStepList.get(position).setAlpha(alpha);
        }

    }

    /**
     * Replaces the steps with the config's units in the config's order, without sorting, then
     * scales each alpha and records it as percent progress; for example, 0.8 with factor 0.5 gives
     * 0.4 and progress 40.
     */
    public void setAlphaFactorUnderOneKey(MakeupConfig2 config, float factor) {
        mStepList.clear();
        List<MakeupUnit> unitList = config.toMakeupUnits();
        for (MakeupUnit unit : unitList) {
            mStepList.add(unit);
        }
        
        for (MakeupUnit unit : mStepList) {
            float alpha = unit.getAlpha() * factor;
            unit.setAlpha(alpha);
            MakeupController.getInstance().mMakeupAlphaProgress.put(unit.getMakeupType().getIndex(),
                    (int)(alpha * 100));
        }
    }

    /**
     * Takes the first two entries as left and right eye; a list with fewer than two entries
     * throws.
     */
    public void setEyePosisiton(List<Point> list) {
        mLeftEye = list.get(0);
        mRightEye = list.get(1);
    }

    public void setHasFace(boolean hasFace) {
        this.hasFace = hasFace;
    }

    /**
     * Changes the current lipstick unit only; mSelectedLipstickType is a separate value.
     */
    public void setLipstickType(int type) {
        int position = containsMakeupUnit(MakeupType.LIPSTICK);
        if (position >= 0 && position < mStepList.size()) {

            mStepList.get(position).setLipstickType(type);
        }
    }

    /**
     * For HAIR the shared mask is stored even with no hair unit present, so a later replacement in
     * addOperation picks it up.
     */
    public void setMask(MakeupType type, byte[] mask) {
        int position = containsMakeupUnit(type);
        if (position >= 0 && position < mStepList.size()) {
            MakeupUnit unit = mStepList.get(position);
            unit.setMask(mask);
            if(unit.getMakeupType() == MakeupType.HAIR) hairMask = mask;
        } else if(type == MakeupType.HAIR) hairMask = mask;

    }

    /**
     * The first argument is the key that getSelected and removeSelected look up; the second is the
     * stored value.
     */
    public void setSelected(int index, int type) {
        mSelectedArray.put(index, type);
    };

    public void setSelectedLipstickType(int mSelectedLipstickType) {
        this.mSelectedLipstickType = mSelectedLipstickType;
    }

    /**
     * Overwritten the next time hasLockedFunction runs.
     */
    public void setUseLockedFunction(boolean hasLockedFunction) {
        mHasLockedFunc = hasLockedFunction;
    }

    /**
     * Later renders start from this image instead of the one given to initMakeupEffect.
     */
    public void updateOriginalBitmap(Bitmap performed) {
        mOriginalBitmap = BitmapUtils2.copyBitmap(performed, true);
    }

    /**
     * Starts at 1, so the smallest key is never reset; any other key whose index has no unit in
     * the step list is set to 0. Writing to an existing key keeps the size, so the loop bounds
     * stay valid.
     */
    public void updateSelectedArray() {
        for (int index = 1; index < mSelectedArray.size(); index++) {
            int id = mSelectedArray.keyAt(index);
            if (!containInStepList(id)) {
                mSelectedArray.put(id, 0);
            }
        }
    }

    public void performStastistic(Context context) {
    }

}
