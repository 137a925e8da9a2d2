/*
 * Holds a drawing brush product and lazily loads its bitmaps: data bitmaps come from the files
 * named in the name array, and the icon comes from the cached image at mIconUrl. getDataDrawable
 * and getIconBitmap load only when the product is flagged as downloaded. getDataDrawables reloads
 * every slot from disk on each call.
 */
package cn.fenlavo.motu.material.model;

import android.content.Context;
import android.graphics.Bitmap;

import app.editor.BitmapUtils2;

public class DrawBrush extends ProductInformation {

    private final String BRUSH_TYPE = "brushtype";
    private final String BRUSH_COLOR = "brushcolor";
    private final String BRUSH_DATA = "data";
    private final String BRUSH_SPACE = "space";
    private final int INDEX_TYPE = 0;
    private final int INDEX_ICON = 1;
    private final int INDEX_DATA = 2;
    private final int INDEX_SPACE = 3;
    private final int INDEX_COLOR = 3;

    private Context mContext;
    /**
     * Shared cache: getDataDrawable uses slot 0 only, while getDataDrawables sizes the array to
     * one slot per name.
     */
    private Bitmap[] mDataDrawable;
    private String[] mName;
    private int mImgRes;
    private int mBrushType;
    private int mColor;
    private int mSpace;
    private int mShareImageResourceID;
    private Bitmap mIconBitmap;
    private String mLockStatusID;
    private boolean mLocked;

    private static final long serialVersionUID = -2320680819273045785L;

    public int getBrushType() {
        return mBrushType;
    }

    public int getColor() {
        return mColor;
    }

    /**
     * Creates a one-slot array on first use and fills slot 0 from the first name only if that slot
     * is empty and the product is downloaded. When the product is not downloaded, it returns null.
     */
    public Bitmap getDataDrawable() {

        if (mDataDrawable == null) {
            mDataDrawable = new Bitmap[1];
        }
        if (mDataDrawable == null || mDataDrawable[0] == null) {
            if (isDownload())
                mDataDrawable[0] = BitmapUtils2.loadFileBitmap(getName());
        }

        return mDataDrawable[0];

    }



    /**
     * Every call reloads all slots, even filled ones. With 3 names and a cached one-slot array,
     * the array is replaced by 3 slots and 3 files are read, so the bitmap cached by
     * getDataDrawable is dropped. With no names, the current array is returned unchanged, which
     * may be null.
     */
    public Bitmap[] getDataDrawables() {

        // A new array sized to the names is made when none exists yet or when the existing
        // array's size differs from the number of names.
        if (getNames()!=null&& getNames().length>0&&(mDataDrawable == null || mDataDrawable.length != getNames().length)) {
           mDataDrawable = new Bitmap[getNames().length];
        }

        for (int i = 0; mDataDrawable != null && getNames() != null && i < mDataDrawable.length; i++) {
            mDataDrawable[i] = BitmapUtils2.loadFileBitmap(getNames()[i]);
        }

        return mDataDrawable;

    }

    public int getImgRes() {
        return mImgRes;
    }

    public String getName() {
        if (mName == null)
            return null;
        return mName[0];
    }

    public String[] getNames() {
        return mName;
    }

    public int getSpace() {
        return mSpace;
    }

    /**
     * Only a non-null result is kept, so a later call retries the load.
     */
    public Bitmap getIconBitmap() {

        if (mIconBitmap != null)
            return mIconBitmap;

        if (isDownload()) {

            mIconBitmap = BitmapUtils2.loadCachedBitmap(mIconUrl);
        }
        return mIconBitmap;
    }

}
