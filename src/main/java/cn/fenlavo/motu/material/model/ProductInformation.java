/*
 * Base record for a material product. Public fields carry store data such as id, type, names,
 * URLs, price and state, and private flags track parse success, download status and asset origin.
 * Identity rests on mProductId alone: equals and hashCode both use it, and equals also matches a
 * bare Integer. compareTo sorts by mLastModified, newest first.
 */
package cn.fenlavo.motu.material.model;

import cn.fenlavo.motu.material.utils.ProductType;

import cn.garrilix.motu.materialstore.AuthorInformation;

import java.io.Serializable;

public class ProductInformation implements Serializable, Comparable<ProductInformation> {

	private static final long serialVersionUID = -231733323960087908L;

	public int itemAmount;
	public String itemSize;

	/**
	 * Each state carries a numeric code alongside its name.
	 */
	public static enum ProductState {
		NOT_CHOOSE(0), DOWNLOAD_SUCCESS(1), DOWNLOAD_FAILED(2), DOWNLOADING(3), HAS_PAY(4), NEED_PAY(5), QUERY_LOADING(6), QUERY_FAILED(7), PAYING(8);
		private int val;

		ProductState(int val) {
			this.val = val;
		}
	}

	/**
	 * Until setProductId runs, every product has id -10, so such products are equal to each other
	 * and share a hash.
	 */
	public int mProductId = -10;

	public String mGoogleId = "";

	public ProductType mProductType;
	public String mProductName;
	public String mDescription;

	public boolean mIsFree;
	public boolean mIsHot;
	public boolean mIsNew;

	public AuthorInformation mAuthor;

	public String mIconUrl;
	public String[] mIconUrls = new String[4];
	public String[] mThumbUrls;
	public String mZipUrl;
	public Object mIconList;

	public String mPrice;
	public long mLastModified;

	/**
	 * New products start in DOWNLOAD_FAILED.
	 */
	public ProductState mState = ProductState.DOWNLOAD_FAILED;
	/**
	 * Starts true, and subclasses clear it when their parsing fails.
	 */
	private boolean mInitialized = true;
	private boolean mIsDownload = false;
	private boolean mIsAssetType = false;
	private boolean mIsShowInMaterialCenter = true;
	public Boolean mIsSelected = false;
	public boolean mIsHideContent = false;

	@Override
	public int compareTo(ProductInformation other) {
		// newest first; items without a modification time come first
		if (mLastModified == 0) {
			return other.mLastModified == 0 ? 0 : -1;
		}
		if (other.mLastModified == 0) {
			return 1;
		}

		// For timestamps 200 and 100 this returns -1, so the 200 item sorts ahead.
		if (mLastModified > other.mLastModified) {
			return -1;
		}
		if (mLastModified < other.mLastModified) {
			return 1;
		}

		return 0;
	}

	/**
	 * @return the productId
	 */
	public int getProductId() {
		return mProductId;
	}

	/**
	 * @return the mIsAssetType
	 */
	public boolean isAssetType() {
		return mIsAssetType;
	}

	/**
	 * @return the isDownload
	 */
	public boolean isDownload() {
		return mIsDownload;
	}

	/**
	 * @return the initialized
	 */
	public boolean isInitialized() {
		return mInitialized;
	}

	@Override
	public boolean equals(Object o) {
		// The boxed Integer compares against the autoboxed id, so Integer 7 matches a product with
		// id 7.
		if (o instanceof Integer) {
			if (o.equals(mProductId)) {
				return true;
			} else {
				return false;
			}
		}
		if (o instanceof ProductInformation) {
			return ((ProductInformation) o).mProductId == this.mProductId;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Integer.hashCode is its own value, so Integer 7 and a product with id 7 fall in the same
		// hash bucket, matching the Integer case in equals.
		return mProductId;
	}

	/**
	 * @param isAssetType the mIsAssetType to set
	 */
	public void setAssetType(boolean isAssetType) {
		mIsAssetType = isAssetType;
	}

	/**
	 * @param isDownload the isDownload to set
	 */
	public void setDownload(boolean isDownload) {
		this.mIsDownload = isDownload;
	}

	/**
	 * @param initialized the initialized to set
	 */
	public void setInitialized(boolean initialized) {
		this.mInitialized = initialized;
	}

	public void setProductId(int productId) {
		mProductId = productId;
	}

	@Override
	public String toString() {
		return "ProductInformation [mProductId=" + mProductId + ", mProductType=" + mProductType + ", mGoogleId=" + mGoogleId + ", mProductName="
				+ mProductName + ", mIsFree=" + mIsFree + ", mLastModified=" + mLastModified + "]";
	}
}
