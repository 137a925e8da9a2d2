/*
 * Describes one brush product, built either from a downloaded JSON description or from a bundled
 * resource array. The brush type picks the branch. Basic types carry a colour and special types
 * carry image data and a line spacing; both are scrawl products. Extended types carry a single
 * image and are mosaic products. For a downloaded brush, setProductId must follow construction to
 * turn stored file names into full paths; getDataBitmap and getIconBitmap then load and cache the
 * bitmaps on first use.
 */
package cn.garrilix.motu.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cn.garrilix.motu.material.model.ProductInformation;
import cn.garrilix.motu.material.utils.ProductType;

import app.editor.ProductCatalog;
import app.editor.TypeChecks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import cn.garrilix.lib.ImageFile;
import app.editor.BitmapUtils2;

/**
 * 画笔产品实现
 * 
 */
public class DrawBrush extends ProductInformation {
    // key 常量
    private final String BRUSH_TYPE = "brushtype";
    private final String BRUSH_COLOR = "brushcolor";
    private final String BRUSH_DATA = "data";
    private final String BRUSH_SPACE = "space";

    // 索引值
    private final int INDEX_TYPE = 0;
    /**
     * Positions in the resource array read by the TypedArray constructor. Spacing and colour share
     * position 3 because a brush there takes only one of the special or basic branches.
     */
    private final int INDEX_ICON = 1;
    private final int INDEX_DATA = 2;
    private final int INDEX_SPACE = 3;
    private final int INDEX_COLOR = 3;

    private int mBrushType; // 画笔类型
    private int mColor; // 普通画笔的颜色
    /**
     * One-slot array holding the data bitmap, created on demand by getDataBitmap or setDataBitmap.
     */
    private Bitmap[] mDataDrawable = null; // 画笔使用的数据
    /**
     * Data image names. After setProductId on a downloaded brush they are full file paths, and
     * only the first is used by getDataName and getDataBitmap.
     */
    private String[] mName;
    private int mShareImageResourceID;
    private Bitmap mIconBitmap = null; // 产品使用的icon
    private Context mContext;
    private int mImgRes; // 画笔数据的Res Id
    private int mSpace; // 特殊画笔线条的间隙的像素
    private boolean mLocked; // 画笔锁状态
    private String mLockStatusID; // 锁状态ID

    public DrawBrush() {

    }

    /**
     * Builds a downloaded brush from JSON. An unknown type returns early, marked uninitialised and
     * never flagged as downloaded. A parse failure also marks it uninitialised but still falls
     * through to setDownload(true).
     */
    public DrawBrush(String jsonStr) {
        super();
        try {
            final JSONObject jsonObject = new JSONObject(jsonStr);
            // optInt gives 0 when the key is absent, so the type checks below then decide what
            // type 0 means.
            final int type = jsonObject.optInt(BRUSH_TYPE);
            setBrushType(type);
            if (TypeChecks.isBasicType(getBrushType())) {
                final String color = jsonObject.optString(BRUSH_COLOR);
                // Color.parseColor throws for a missing or unparsable colour; that is caught below.
                setColor(Color.parseColor(color));
                mProductType = ProductType.SCRAWL;
            } else if (TypeChecks.isSpecialType(getBrushType())) {
                // The "data" key must hold an array here, because getJSONArray throws when it
                // is missing.
                final JSONArray imgs = jsonObject.getJSONArray(BRUSH_DATA);
                mName = new String[imgs.length()];
                for (int i = 0; i < mName.length; i++) {
                    mName[i] = imgs.getString(i);
                }
                // A missing space key yields 0.
                final int space = jsonObject.optInt(BRUSH_SPACE);
                setSpace(space);
                mProductType = ProductType.SCRAWL;
            } else if (TypeChecks.isExtendedType(getBrushType())) {
                // Only the first entry of the data array is kept; an empty array makes
                // getString(0) throw JSONException, which is caught below.
                setDataName(jsonObject.getJSONArray(BRUSH_DATA).getString(0));
                mProductType = ProductType.MOSAIC;
            } else {
                setInitialized(false);
                return;
            }
        } catch (JSONException | IllegalArgumentException | IndexOutOfBoundsException e) {
            e.printStackTrace();
            setInitialized(false);
        }
        setDownload(true);
    }

    /**
     * Builds a bundled brush from a resource array: position 0 is the type (default 8), 1 the
     * icon, 2 the data, and 3 the spacing (default 200) or colour (default black).
     */
    public DrawBrush(Context context, int productId, TypedArray ta) {
        if (ta == null) {
            setInitialized(false);
            return;
        }
        setContext(context);
        setProductId(productId);
        final int brushType = ta.getInt(INDEX_TYPE, 8);
        setBrushType(brushType);
        // The icon entry must be a BitmapDrawable, because setIconBitmap casts it.
        setIconBitmap(ta.getDrawable(INDEX_ICON));
        if (TypeChecks.isExtendedType(getBrushType())) {
            final Bitmap b = ((BitmapDrawable) ta.getDrawable(INDEX_DATA)).getBitmap();
            setDataBitmap(b);
            mProductType = ProductType.MOSAIC;
        } else if (TypeChecks.isSpecialType(getBrushType())) {
            // Special brushes keep only the resource id; no bitmap is decoded, so getDataBitmap
            // returns null for them unless setDataBitmap is called.
            final int id = ta.getResourceId(INDEX_DATA, 0);
            setImgRes(id);
            final int space = ta.getInt(INDEX_SPACE, 200);
            setSpace(space);
            mProductType = ProductType.SCRAWL;
        } else if (TypeChecks.isBasicType(getBrushType())) {
            final int color = ta.getColor(INDEX_COLOR, Color.BLACK);
            setColor(color);
            mProductType = ProductType.SCRAWL;
        } else {
            setInitialized(false);
            return;
        }
        // Not downloaded, so the bitmap getters never try to load files for this brush.
        setDownload(false);
        setInitialized(true);
    }

    public int getBrushType() {
        return mBrushType;
    }

    /**
     * Returns the cached data bitmap. On a downloaded brush with nothing cached, it loads the
     * first data path; if that load gives null, the slot stays empty and the next call tries
     * again.
     */
    public Bitmap getDataBitmap() {
        if (mDataDrawable == null) {
            mDataDrawable = new Bitmap[1];
        }
        if (mDataDrawable != null && mDataDrawable[0] != null) {
            return mDataDrawable[0];
        }
        if (isDownload()) {
            mDataDrawable[0] = ImageFile.getBitmapFromPath(getDataName());
        }
        return mDataDrawable[0];
    }

    public String getDataName() {
        return mName == null ? null : mName[0];
    }

    /**
     * Bundled icons are set at construction. For a downloaded brush the icon is fetched from the
     * cache by mIconUrl, retried on each call while it is still null.
     */
    public Bitmap getIconBitmap() {
        if (mIconBitmap != null) {
            return mIconBitmap;
        }
        if (isDownload()) {
            mIconBitmap = BitmapUtils2.loadCachedBitmap(mIconUrl);
        }
        return mIconBitmap;
    }

    public boolean isLocked() {
        return mLocked;
    }

    public void setBrushType(int brushType) {
        mBrushType = brushType;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setDataBitmap(Bitmap b) {
        if (mDataDrawable == null) {
            mDataDrawable = new Bitmap[1];
        }
        mDataDrawable[0] = b;
    }

    public void setIconBitmap(Drawable drawable) {
        mIconBitmap = ((BitmapDrawable) drawable).getBitmap();
    }

    public void setImgRes(int imgRes) {
        mImgRes = imgRes;
    }

    /**
     * Overwrites only the first name, creating a one-slot array if none exists.
     */
    public void setDataName(String name) {
        if (mName == null) {
            mName = new String[1];
        }
        mName[0] = name;
    }

    public void setSpace(int space) {
        mSpace = space;
    }

    /**
     * For a downloaded brush, builds the icon URL from the product folder and id, and prefixes
     * every data name with the image folder, id and a slash. With id 12 and name a.png, the name
     * becomes that folder followed by 12/a.png. Each call prefixes again, so a second call nests
     * the paths. It depends on mProductType and mName already being set by the JSON constructor.
     */
    @Override
    public void setProductId(int productId) {
        super.setProductId(productId);
        if (isDownload()) {
            // 设置图片URL
            mIconUrl = ProductCatalog.getProductFolder(mProductType) + getProductId();
            if (mName == null) {
                return;
            }
            for (int i = 0; i != mName.length; i++) {
                mName[i] = ProductCatalog.getProductImageFolder(mProductType, true) + getProductId()
                        + "/" + mName[i];
            }
        }
    }
}
