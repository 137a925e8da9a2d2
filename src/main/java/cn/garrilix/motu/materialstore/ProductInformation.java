/*
 * Holds one store product read from a server JSON object, and is serializable so it can travel as
 * an intent extra. The JSON constructor first applies the defaults of the no-argument constructor
 * and then calls parseJson. parseJson prefixes relative asset paths with the object's "baseurl"
 * and fills different fields by type: material types get icons, thumbnails, author data and size,
 * while frame and other types get one rendering and a zip url. For material and frame types, the
 * payment state comes from "is_free" and, for simplified Chinese outside the store channel flagged
 * in ConfigUtil, from "status". Equality and hashing use only mProductId, and sorting puts the
 * newest mLastModified first.
 */
package cn.garrilix.motu.materialstore;

import cn.garrilix.lib.ConfigUtil;
import cn.garrilix.lib.SettingUtil;
import cn.garrilix.motu.photowonder.MainApplication;

import java.io.Serializable;

import app.editor.ProductTypeMap;
import app.editor.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.editor.LocaleUtils2;

public class ProductInformation implements Serializable, Comparable<ProductInformation> {
    private static final long serialVersionUID = -231733323960087908L;
    /**
     * Stays -10 only until parseJson runs, which sets it from "id" and uses 0 when the key is
     * missing.
     */
    public int mProductId = -10; // 产品Id
    public ProductType mProductType; // 产品类型
    public String mZipUrl; // 产品下载时从该url下载
    public String mGoogleId = ""; // 计费Id
    public String mCoverUrl;
    public String mIconUrl;
    /**
     * Four fixed slots, filled from "small" for material types; entries beyond four are ignored
     * and unfilled slots stay null.
     */
    public String[] mIconUrls = new String[4];
    public String mProductName; // 产品名称
    public boolean mIsFree; // 是否是免费产品
    public String mPrice; // 价格
    public String mDescription; // 描述
    public ProductInformation.ProductState mState;
    public long mLastModified;
    /**
     * For material types, index 0 holds "pageimg" and the rest the "thumb" entries in order; other
     * types hold a single rendering.
     */
    public String[] mThumbUrls;
    /**
     * Stays -1 unless the JSON has "recommend_type".
     */
    public int mRecommendType;
    public String mRecommendImageUrl;
    public String mRecommendBannerUrl;
    public String mMainRecommendImageUrl;
    public Object mIconList;
    private Object mTag;
    private boolean mInitialized;
    private boolean mIsDownload;
    private boolean mIsAssetType;
    private boolean mIsShowInMaterialCenter;
    public boolean mIsHot;
    public boolean mIsNew;
    public Boolean mIsSelected;
    public boolean mIsHideContent;
    public AuthorInformation mAuthor;
    public String itemSize;
    public int itemAmount;

    /**
     * The state starts as DOWNLOAD_FAILED, and parseJson may replace it only for paid products.
     */
    public ProductInformation() {
        this.mState = ProductInformation.ProductState.DOWNLOAD_FAILED;
        this.mRecommendType = -1;
        this.mInitialized = true;
        this.mIsDownload = false;
        this.mIsAssetType = false;
        this.mIsShowInMaterialCenter = true;
        this.mIsNew = false;
        this.mIsSelected = Boolean.valueOf(false);
        this.mIsHideContent = false;
    }

    public ProductInformation(JSONObject data) {
        this();
        this.parseJson(data);
    }

    @Override
    public int compareTo(ProductInformation another) {
        // Sorts by mLastModified descending. A 0 sorts first, and two zeros compare equal.
        return this.mLastModified == 0L ? (another.mLastModified == 0L ? 0 : -1) : (another.mLastModified == 0L ? 1 : (this.mLastModified > another.mLastModified ? -1 : (this.mLastModified < another.mLastModified ? 1 : 0)));

    }

    public int getProductId() {
        return this.mProductId;
    }

    public Object getTag() {
        return this.mTag;
    }

    /**
     * A JSONException or NullPointerException, for example a material entry with no "thumb" array,
     * is printed and ends parsing, leaving the fields set up to that point.
     */
    public final void parseJson(JSONObject data) {
        try {
            String baseUrl = data.optString("baseurl");
            this.mProductId = data.optInt("id");
            this.mIconUrl = baseUrl + data.optString("icon");
            this.mCoverUrl = baseUrl + data.optString("cover");
            this.mRecommendBannerUrl = baseUrl + data.optString("recommend_banner");
            this.mProductType = ProductTypeMap.getTypeById(data.optInt("type"));
            if (data.has("name")) {
                this.mProductName = data.optString("name");
            }

            if (data.has("recommend_type")) {
                this.mRecommendType = data.optInt("recommend_type");
            }

            if (data.has("is_new")) {
                this.mIsNew = data.optBoolean("is_new");
                // A server "is_new" flag holds only if SettingUtil's stored status for this id
                // also returns true.
                if (this.mIsNew) {
                    this.mIsNew = SettingUtil.getNewMaterialStatus(this.mProductId);
                }
            }

            if (this.mProductType.isMaterialType() || this.mProductType.isFrameType()) {
                JSONArray thumbJson = data.optJSONArray("small");
                int index;
                if (this.mProductType.isMaterialType()) {
                    for (index = 0; index < thumbJson.length() && index < 4; ++index) {
                        if (index < this.mIconUrls.length) {
                            this.mIconUrls[index] = baseUrl + thumbJson.getString(index);
                        }
                    }

                    JSONArray thumbArray = data.optJSONArray("thumb");
                    // One extra slot is reserved at index 0 for the page image: three thumbs give
                    // length 4 with thumbs at 1 to 3.
                    this.mThumbUrls = new String[thumbArray.length() + 1];
                    for (index = 0; index < thumbArray.length(); ++index) {
                        if (index < this.mThumbUrls.length) {
                            this.mThumbUrls[index + 1] = baseUrl + thumbArray.getString(index);
                        }
                    }

                    this.mThumbUrls[0] = baseUrl + data.optString("pageimg");

                    this.mRecommendImageUrl = baseUrl + data.optString("recommend_image");

                    this.mAuthor = new AuthorInformation();
                    this.mAuthor.mAuthorName = data.optString("author_name");
                    this.mAuthor.mAuthorId = data.optInt("author_id");
                    this.mDescription = data.optString("desc");
                    this.mZipUrl = baseUrl + data.optString("zipurl");
                    this.mGoogleId = data.optString("google_play_id");
                    this.itemSize = data.optInt("size") + "";
                    this.itemAmount = data.optInt("amount");
                    this.mAuthor.mHeadUrl = data.optString("author_headurl");
                    this.mAuthor.mDescription = data.optString("author_description");
                    this.mAuthor.mSignature = data.optString("author_signature");
                } else {
                    this.mGoogleId = data.optString("google_play_id");
                    this.mThumbUrls = new String[1];
                    this.mThumbUrls[0] = baseUrl + data.optString("renderings");
                    // An empty "zipurl" falls back to "imgurl"; either value is then prefixed with
                    // baseUrl.
                    this.mZipUrl = data.optString("zipurl");
                    if (this.mZipUrl.equals("")) {
                        this.mZipUrl = data.optString("imgurl");
                    }

                    this.mZipUrl = baseUrl + this.mZipUrl;
                }

                // getString throws when "is_free" is missing, which the outer catch turns into an
                // early stop with mIsFree false.
                String isFree = data.getString("is_free");
                if (isFree.equalsIgnoreCase("true")) {
                    this.mIsFree = true;
                } else {
                    this.mIsFree = false;
                    if (LocaleUtils2.isSimplifiedChinese(MainApplication.getAppInstance()) && !ConfigUtil.isGooglePlayChannel) {
                        int status = data.optInt("status");
                        // Statuses 0 and 5 mean NEED_PAY, 1 means HAS_PAY and 3 means PAYING; any
                        // other value keeps the DOWNLOAD_FAILED default from the constructor.
                        switch (status) {
                            case 0:
                                this.mState = ProductInformation.ProductState.NEED_PAY;
                                break;
                            case 1:
                                this.mState = ProductInformation.ProductState.HAS_PAY;
                                break;
                            case 2:
                            case 4:
                            default:
                                break;
                            case 3:
                                this.mState = ProductInformation.ProductState.PAYING;
                                break;
                            case 5:
                                this.mState = ProductInformation.ProductState.NEED_PAY;
                        }

                        this.mPrice = "$" + data.optString("price");
                        Logger.debug("productinfo", "get mprice " + this.mPrice + "status " + status);
                    } else {
                        // Paid products outside that locale and channel case get QUERY_LOADING.
                        this.mState = ProductInformation.ProductState.QUERY_LOADING;
                    }
                }
            } else {
                this.mThumbUrls = new String[1];
                this.mThumbUrls[0] = baseUrl + data.optString("renderings");
                this.mZipUrl = data.optString("zipurl");
                if (this.mZipUrl.equals("")) {
                    this.mZipUrl = data.optString("imgurl");
                }

                this.mZipUrl = baseUrl + this.mZipUrl;
                // Types that are neither material nor frame are always free and never read
                // "is_free".
                this.mIsFree = true;
            }

            this.mIsHot = data.optBoolean("is_hot");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    public boolean isDownload() {
        return this.mIsDownload;
    }

    @Override
    public boolean equals(Object o) {
        // A bare Integer matches when it equals the product id; otherwise only another
        // ProductInformation with the same id is equal, which matches hashCode returning that id.
        if (o instanceof Integer) {
            return o.equals(this.mProductId);
        } else {
            return o instanceof ProductInformation && ((ProductInformation) o).mProductId == this.mProductId;
        }
    }

    @Override
    public int hashCode() {
        return this.mProductId;
    }

    public void setDownload(boolean isDownload) {
        this.mIsDownload = isDownload;
    }

    @Override
    public String toString() {
        return "ProductInformation [mProductId=" + this.mProductId + ", mProductType=" + this.mProductType + ", mGoogleId=" + this.mGoogleId + ", mProductName=" + this.mProductName + ", mIsFree=" + this.mIsFree + ", mLastModified=" + this.mLastModified + "]";
    }

    public static enum ProductState {
        NOT_CHOOSE(0),
        DOWNLOAD_SUCCESS(1),
        DOWNLOAD_FAILED(2),
        DOWNLOADING(3),
        HAS_PAY(4),
        NEED_PAY(5),
        QUERY_LOADING(6),
        QUERY_FAILED(7),
        PAYING(8);

        private int val;

        private ProductState(int i) {
            this.val = i;
        }
    }
}
