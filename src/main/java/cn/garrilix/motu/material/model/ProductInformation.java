/*
 * Base record for a store material: identity, type, pricing, download and display state, all
 * serializable. Identity is the product id alone, used by equals, by hashCode and by the Integer
 * comparison in equals. compareTo orders records by last-modified time. Subclasses such as
 * ImageFilters clear the initialized flag when their data can't be used.
 */
package cn.garrilix.motu.material.model;

import cn.garrilix.motu.material.utils.ProductType;

import cn.garrilix.motu.materialstore.AuthorInformation;

import java.io.Serializable;

/**
 * 素材信息基类
 * 
 *
 */
public class ProductInformation 
	implements Serializable, Comparable<ProductInformation> {
	private static final long serialVersionUID = -231733323960087908L;
	public int mProductId = -10; // 产品id
    public ProductType mProductType; // 产品类型
    public String mGoogleId = ""; // 谷歌id
    public String mProductName; // 产品名称
    public String mZipUrl; // 压缩包地址
    public String mIconUrl; // ICON地址
    public String[] mIconUrls = new String[4];// icon地址集合
    public boolean mIsFree; // 免费标示
    public boolean mIsHot; // 热门标识
    public boolean mIsLocked;
    public Object mIconList;
    public String itemSize; 
    public int itemAmount; 

	/**
	 * New records start as DOWNLOAD_SUCCESS unless a caller changes the state.
	 */
	public ProductState mState = ProductState.DOWNLOAD_SUCCESS; // 下载状态
    public String mPrice; // 价格
    public String[] mThumbUrls; // 缩略图地址
    public AuthorInformation mAuthor; // 作者信息
    public String mDescription; // 素材描述
	private boolean mIsDownload = false; // 是否已下载
	/**
	 * Starts true, so a record counts as usable until setInitialized(false) is called.
	 */
	private boolean mInitialized = true; //素材是否可用
	private boolean mIsAssetType = false; // 是否资产包
	private boolean mIsShowInMaterialCenter = true; // 在素材中心显示
	public long mLastModified; // 上一次修改时间
	public boolean mIsNew = false; // 是否新
	public Boolean mIsSelected = false; // 是否选中
	public boolean mIsHideContent = false;// 是否隐藏素材内容，默认为false
		
	/**
	 * 实现排序接口
	 */
	@Override
	public int compareTo(ProductInformation that) {
		if (this.mLastModified == 0L){
			return that.mLastModified == 0L ? 0 : -1;
		}
		if (that.mLastModified == 0L){
			return 1;
		}
		if (this.mLastModified > that.mLastModified) {// 时间越大越前面
			return -1;
		}

		if (this.mLastModified < that.mLastModified) {
			return 1;
		}

		return 0;
	}

	public int getProductId() {
		return this.mProductId;
	}

	public boolean isAssetType() {
		return this.mIsAssetType;
	}

	public boolean isDownload() {
		return this.mIsDownload;
	}

	public boolean isInitialized() {
		return this.mInitialized;
	}

	@Override
	public boolean equals(Object clerk) {
		if (clerk instanceof Integer) {
			if (clerk.equals(this.mProductId)) {
				return true;
			} 
				return false;
			
		} else if (clerk instanceof ProductInformation) {
			ProductInformation other = (ProductInformation) clerk;
			return other.mProductId == this.mProductId;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Agrees with equals, since both depend only on the id.
		return this.mProductId;
	}

	public void setAssetType(boolean mIsAssetType) {
		this.mIsAssetType = mIsAssetType;
	}

	public void setDownload(boolean isDownload) {
		this.mIsDownload = isDownload;
	}

	public void setInitialized(boolean initialized) {
		this.mInitialized = initialized;
	}

	public void setProductId(int mProductId) {
		this.mProductId = mProductId;
	}

	@Override
	public String toString() {
		return "ProductInformation [mProductId=" + mProductId + ", mProductType=" + mProductType + ", mGoogleId="
				+ mGoogleId + ", mProductName=" + mProductName + ", mIsFree=" + mIsFree + ", mLastModified="
				+ mLastModified + "]";
	}
	/**
	 * 素材状态 
	 * @NOT_CHOOSE 未下载
	 * @DOWNLOAD_SUCCESS 已下载
	 * @DOWNLOAD_FAILED 下载失败
	 * @DOWNLOADING 下载中
	 * @HAS_PAY 已付款
	 * @NEED_PAY 未付款
	 * @QUERY_LOADING 询问状态中
	 * @QUERY_FAILED 询问失败
	 *
	 */
	public enum ProductState {
		NOT_CHOOSE(0), 
		DOWNLOAD_SUCCESS(1), 
		DOWNLOAD_FAILED(2), 
		DOWNLOADING(3), 
		HAS_PAY(4), 
		NEED_PAY(5), 
		QUERY_LOADING(6), 
		QUERY_FAILED(7), 
		/**
		 * Each state stores a numeric code from 0 to 8 in declaration order.
		 */
		PAYING(8);

		private int val;

		ProductState(int val) {
			this.val = val;
		}
	}
}
