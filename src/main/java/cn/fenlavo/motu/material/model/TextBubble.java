/*
 * Describes a text bubble whose style is a ShadowStyle built from a string for downloaded bubbles
 * or a TypedArray for bundled ones. setProductId derives icon and data paths from the type, id and
 * the style's dataText. For that reason, the style must be set first, and bundled bubbles also
 * need setContext before the id is assigned. getIconBitmap lazily loads the icon from assets or
 * the cache and keeps the first non-null result.
 */
package cn.fenlavo.motu.material.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;

import cn.fenlavo.motu.material.utils.ProductType;

import app.editor.LocaleUtils2;
import app.editor.ProductTypeRegistry;
import app.editor.BitmapUtils2;
import app.editor.ShadowStyle;

public class TextBubble extends ProductInformation {
    private ShadowStyle mParam = null;
    private Bitmap mIconBitmap;
    private static final long serialVersionUID = 4979939776906261735L;

    private Context mContext;
    private Bitmap mDataBitmap;

    public TextBubble() {
    }

    /**
     * Downloaded case: icon = default product dir + id, and data = image dir + id + "/" +
     * dataText. Bundled case with dataText "b1": icon is "bubble/b1" in a Chinese locale and
     * "bubble_en/b1" otherwise, and data is "bubble_img/b1".
     */
    @Override
    public void setProductId(int productId) {
        super.setProductId(productId);
        if (isDownload()) {
            mIconUrl = ProductTypeRegistry.getDefaultProductDir(mProductType)
                    + productId;
            mZipUrl = ProductTypeRegistry.getImageDirectory(mProductType, true)
                    + productId + "/"
                    + getParam().dataText;
        } else {

            // Reads the context, so setContext must come before setProductId for bundled bubbles.
            if (LocaleUtils2.isChinese(getContext())) {
                mIconUrl = mProductType.getPath() + "/"
                        + getParam().dataText;
            } else {
                mIconUrl = mProductType.getPath() + "_en/"
                        + getParam().dataText;
            }

            mZipUrl = mProductType.getPath() + "_img/"
                    + getParam().dataText;

        }
        // The style's progress value is set to the product id.
        getParam().setProgress(productId);
    }

    public Bitmap getIconBitmap() {

        if (mIconBitmap != null)
            return mIconBitmap;
        if (!isDownload()) {
            // With no context yet, null is returned without caching, so a call after setContext
            // can still load the icon.
            if (getContext() == null) {
                return null;
            }
            mIconBitmap = BitmapUtils2.loadAssetBitmap(getContext(), mIconUrl);
        } else {
            mIconBitmap = BitmapUtils2.loadCachedBitmap(mIconUrl);
        }

        return mIconBitmap;
    }

    public Context getContext() {
        return mContext;
    }

    public ShadowStyle getParam() {
        return mParam;
    }

    /**
     * Unlike loadFromArray, this also marks the bubble as downloaded, which selects the
     * cache-based paths.
     */
    public boolean loadFromString(String textParam) {
        setDownload(true);
        setParam(new ShadowStyle(textParam));
        return true;
    }

    public boolean loadFromArray(TypedArray textParam) {
        setParam(new ShadowStyle(textParam));

        return true;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * @param param the param to set
     */
    public void setParam(ShadowStyle param) {
        this.mParam = param;
    }

    public TextBubble(String info) {
        // The type is fixed before loading, because the paths built in setProductId rely on it.
        mProductType = ProductType.BUBBLE;
        setDownload(true);
        loadFromString(info);
        // A style without dataText cannot form paths, so the bubble is flagged as not initialized.
        if (getParam().dataText == null) {
            setInitialized(false);
        }
    }

    public TextBubble(TypedArray info) {
        mProductType = ProductType.BUBBLE;
        setDownload(false);
        loadFromArray(info);
        if (getParam().dataText == null) {
            setInitialized(false);
        }
    }

}
