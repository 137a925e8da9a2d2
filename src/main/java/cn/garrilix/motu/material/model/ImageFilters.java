/*
 * Holds one filter's settings, built from a JSON string by the three-argument constructor. It
 * checks engine and config versions, reads a localized name, tag and product type, then turns each
 * "step" entry into a MakeupHandlerFactory whose handler has been created. Any rejection or parse
 * error sets the inherited initialized flag to false and stops, so callers should check
 * isInitialized before using getStepList. getResourceDir gives the image folder, either under
 * assets or in the downloaded product folder.
 */
package cn.garrilix.motu.material.model;

import android.content.Context;
import android.graphics.Bitmap;

import app.editor.LocaleUtils2;
import cn.garrilix.lib.utils.MetadataUtils;

import java.util.ArrayList;

import app.editor.MakeupHandlerFactory;
import app.editor.ProductCatalog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 滤镜参数
 * 
 *
 */public class ImageFilters extends ProductInformation {

	private Context mContext;      // 上下文
	private int mConfigVersion;    // 配置文件版本号
	private int mEngineVersionCode;  // 引擎版本号
	private ArrayList<MakeupHandlerFactory> mStepList; // 步骤集合
	private Bitmap mDataBitmap; // 滤镜效果图显示
	private Bitmap mIconBitmap; // 滤镜缩略图

	private String mClassName = null;

	private boolean isSmooth = false; // 是否自带美颜

	
	public ImageFilters() {}
	
	public Bitmap getDataBitmap() {
		return mDataBitmap;
	}

	/**
	 * Asset filters resolve to filters/<type path>_img/<id>/, others to the catalog image folder
	 * plus <id>/. Both end in a slash, so file names can be appended.
	 */
	public String getResourceDir(){
		if(isAssetType()){
			return "filters/" + mProductType.getPath() + "_img/" + mProductId + "/";
		}
		else{
			return ProductCatalog.getProductImageFolder(mProductType, true) + mProductId + "/";
		}
	}

	
	public String getClassName() {
		return mClassName;
	}

	public ArrayList<MakeupHandlerFactory> getStepList() {
		return mStepList;
	}
	
	public boolean isSmooth() {
		return isSmooth;
	}

	public void setClassName(String className) {
		this.mClassName = className;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	public void setDataBitmap(Bitmap dataBitmap) {
		this.mDataBitmap = dataBitmap;
	}
	/**
	 * 从JSON构造类
	 * @param jsonFile json文件字符串
	 * @param isLocal   是否本地
	 * @param context  上下文
	 */
	public ImageFilters(String jsonFile , boolean isLocal, Context context) {
		mContext = context;
		// A local filter is not an asset filter, which decides the folder getResourceDir returns.
		setAssetType(!isLocal);
		
		try {
			JSONObject jsonObject = new JSONObject(jsonFile);
			
			mEngineVersionCode = jsonObject.optInt("engine_version", 2); // 引擎版本号
			// The engine version text is parsed as an int. A filter needing engine 3 on engine 2
			// is rejected, and unparsable text ends in the NumberFormatException handler.
			if (mEngineVersionCode > Integer.valueOf(MetadataUtils.getEngineVersion())) {
				setInitialized(false); //引擎版本过低
				return;
			}
	
			mConfigVersion = jsonObject.optInt("config_version", 1); // 配置文件版本号
			if (mConfigVersion > 1) { // 配置文件版本号已经高于此客户端版本
				setInitialized(false); 
				return;
			}
	
			JSONObject nameJSONobject = jsonObject.getJSONObject("name"); // 滤镜名称
			mProductName = nameJSONobject.optString(LocaleUtils2
					.getLanguage(context), "");
			// An empty localized name falls back to the English entry.
			if (mProductName == null || mProductName.equals("")) {
				mProductName = nameJSONobject.optString("en");
			}
	
			mDescription = jsonObject.optString("tag", "filter"); // 滤镜类别
	
			mProductType = ProductCatalog.getProductType(jsonObject.optInt(
					"type", 91)); // 滤镜类型 ,默认为 91
			// On this return, the filter is marked unusable and mStepList stays null.
			if (!mProductType.isEffectType()) { // 滤镜类型是否合法
				setInitialized(false);
				return;
			}
	
			isSmooth = jsonObject.optBoolean("smooth",false);
			JSONArray stepArray = jsonObject.getJSONArray("step");
			mStepList = new ArrayList<MakeupHandlerFactory>();
			for (int i = 0; i < stepArray.length(); i++) {
				JSONObject stepJSONobject = stepArray.getJSONObject(i); // 步骤
				MakeupHandlerFactory filterStep = new MakeupHandlerFactory();
				filterStep.type = stepJSONobject.getInt("operation"); // 操作类型
				JSONArray paramArray = stepJSONobject.optJSONArray("params"); // 参数
				// （可能没有）
				if (paramArray != null && paramArray.length() > 0) {
					filterStep.params = new String[paramArray.length()];
					for (int j = 0; j < paramArray.length(); j++) {
						filterStep.params[j] = paramArray.getString(j);
					}
				}
	
				// A single step whose handler cannot be created rejects the whole filter, leaving
				// the steps added so far in mStepList.
				if (filterStep.createHandler()) {
					mStepList.add(filterStep);
				} else {
					setInitialized(false); 
					return;
				}
			}
	
		} catch (JSONException e) {
			e.printStackTrace();
			setInitialized(false); 
			return;
		} catch (java.lang.NumberFormatException e) {
			e.printStackTrace();
			setInitialized(false); 
			return;
		} 
		setInitialized(true); 
		return;
	}

}
