/*
 * Models one collage template whose assets sit under "collage/<type>_img/<productId>". Its config
 * JSON is read once from "<dataPath>/config" and cached in mCacheJson. The config is an object
 * keyed by product-id strings, each entry carrying thumb, thumbpressed, width, height and an
 * operation array, plus a top-level ImageNums array. loadLayers turns the operations into fill,
 * image, decoration and text layers, and the getters return those lists directly. When the JSON
 * cannot be parsed, the error is printed, a toast is shown, and whatever was built so far is
 * returned.
 */
package cn.garrilix.motu.template;

import android.content.Context;
import android.text.TextUtils;

import app.editor.ToastUtils;
import cn.garrilix.motu.material.model.ProductInformation;
import cn.garrilix.motu.photowonder.MainApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import app.editor.ImageSource;
import app.editor.PathUtils;
import app.editor.PatternBackground;
import app.editor.StickerItem3;
import app.editor.TextElement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollageTemplate  extends ProductInformation {

	private static final long serialVersionUID = -231733323960087908L;
	private int mThumbnailId;
	/**
	 * loadLayers appends to these lists without clearing them, so each call adds another copy of
	 * every layer.
	 */
	private ArrayList<ImageSource> mImageLayerArray = new ArrayList<ImageSource>();


	private ArrayList<StickerItem3> mDecorationLayerArray = new ArrayList<StickerItem3>();

	private ArrayList<TextElement> mTextLayerArray = new ArrayList<TextElement>();
	private PatternBackground mFillLayer;
	private int mCurrentPicNum = -1;
	private String mCacheJson;

	private String mType;
	private String mDataPath;
	private int mProductId;

	@Override
	public int getProductId() {
		return mProductId;
	}

	/**
	 * Reads the asset only while the cache is empty. If an IOException is thrown, the cache is
	 * left as json (null here), so null is returned and the next call tries again.
	 */
	public String loadConfigJson(Context context) {
		String json = null;
		try {
			if (TextUtils.isEmpty(mCacheJson)) {
				// For example, productId 12 with type "collage_classic" reads
				// "collage/collage_classic_img/12/config".
				InputStream i = context.getAssets().open(mDataPath + "/config");
				json = PathUtils.readStream(i);
				mCacheJson = json;
				if (i != null) {
					i.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			mCacheJson = json;
		}
		return mCacheJson;
	}

	public ArrayList<StickerItem3> getDecorationLayers() {
		return mDecorationLayerArray;
	}

	public PatternBackground getFillLayer() {
		return mFillLayer;
	}

	public String getThumbnailPath(){
		// With no thumbnail id, the path is built without reading the config, for example
		// "collage/collage_classic/12".
		if(mThumbnailId == 0){
			return "collage/" + mType +"/"+ mProductId;
		} else {
			return getThumbFilePath(MainApplication.getAppInstance(), mThumbnailId);
		}
	}

	public String getPressedThumbnailPath(){
		if(mThumbnailId == 0){
			return "collage/" + mType +"/"+ mProductId;
		} else {
			return getPressedThumbFilePath(MainApplication.getAppInstance(), mThumbnailId);
		}
	}

	public ArrayList<ImageSource> getImageLayers() {
		return mImageLayerArray;
	}

	/**
	 * Returns null when the config cannot be read; after a parse error it returns the numbers
	 * collected before the failure, which may be none.
	 */
	public ArrayList<Integer> getImageNums(Context con) {
		String json = loadConfigJson(con);
		if (json == null) {
			return null;
		}

		JSONObject jsonObj;
		JSONArray imageNums;
		ArrayList<Integer> a = new ArrayList<Integer>();

		try {
			jsonObj = new JSONObject(json);
			imageNums = jsonObj.getJSONArray("ImageNums");

			for (int i = 0; i < imageNums.length(); i++) {
				a.add(imageNums.getInt(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtils.showShortToastText("Oh no, template config parse error");
		}

		return a;
	}

	public ArrayList<TextElement> getTextLayers() {
		return mTextLayerArray;
	}

	public String getThumbFilePath(Context con, int productId) {
		JSONObject jsonObj;
		String tag = null;

		// Here productId is the config key; getThumbnailPath passes mThumbnailId for it.
		if (productId == 0) {
			return null;
		}

		try {
			String json = loadConfigJson(con);
			if (json == null) {
				return null;
			}
			jsonObj = new JSONObject(json);

			// A missing key returns null without a toast.
			if (!jsonObj.has(String.valueOf(productId))) {
				return null;
			}

			tag = jsonObj.getJSONObject(String.valueOf(productId)).getString(
					"thumb");
			// Prefixes the data path, so a thumb of "a.png" becomes
			// "collage/collage_classic_img/12/a.png"; if parsing fails before this line, null is
			// returned.
			tag = mDataPath + "/" + tag;
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtils.showShortToastText("Oh no, template config parse error");
		}

		return tag;
	}

	public String getPressedThumbFilePath(Context con, int productId) {
		JSONObject jsonObj;
		String tag = null;

		if (productId == 0) {
			return null;
		}

		try {
			String json = loadConfigJson(con);
			if (json == null) {
				return null;
			}
			jsonObj = new JSONObject(json);

			if (!jsonObj.has(String.valueOf(productId))) {
				return null;
			}
			tag = jsonObj.getJSONObject(String.valueOf(productId)).getString(
					"thumbpressed");
			// Same lookup as getThumbFilePath, but using the "thumbpressed" entry.
			tag = mDataPath + "/" + tag;
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtils.showShortToastText("Oh no, template config parse error");
		}

		return tag;
	}

	public int getLayerHeight(int productId) {
		// Reads nothing by itself: unless the config was already loaded by an earlier call, it
		// returns 0. A missing key or a missing height also ends in 0.
		if(mCacheJson != null){
			try {
				JSONObject jsonObj = new JSONObject(loadConfigJson(MainApplication.getAppInstance()));
				JSONObject obj = jsonObj.getJSONObject(String.valueOf(productId));
				return obj.getInt("height");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public int getLayerWidth(int productId) {
		if(mCacheJson != null){
			try {
				JSONObject jsonObj = new JSONObject(loadConfigJson(MainApplication.getAppInstance()));
				JSONObject obj = jsonObj.getJSONObject(String.valueOf(productId));
				return obj.getInt("width");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public String getType() {
		return mType;
	}

	public CollageTemplate(int productId, String type) {
		mType = type;
		mProductId = productId;
		// The data path is fixed at construction and combines the type and id, for example
		// "collage/collage_classic_img/12".
		mDataPath = "collage/" + mType + "_img/"+ mProductId;
	}

	public CollageTemplate(int productId){
		// Templates built with only an id default to the "collage_classic" type.
		this(productId, "collage_classic");
	}

	/**
	 * 判断配置中是否存在该模板，productId 为 0 时视为存在
	 */
	public boolean hasTemplate(Context con, int productId) {
		JSONObject jsonObj;
        if (productId == 0) {
            return true;
        }

		String json = loadConfigJson(con);
		if (json == null) {
			return false;
		}

		try {
			jsonObj = new JSONObject(json);
			// A missing key returns false quietly, while malformed JSON returns false with a
			// toast.
			if (!jsonObj.has(String.valueOf(productId))) {
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtils.showShortToastText("Oh no, template config parse error");
			return false;
		}

		return true;
	}

    public CollageTemplate loadLayers(Context con, int productId) {
		// Id 0 has no layers, so the template is returned unchanged.
		if (productId == 0) {
			return this;
		}

		try {
			JSONObject jsonObj;
			JSONObject subObj;
			JSONArray imageArray;
            JSONArray operationArray;

			String dataPath = mDataPath;
			String json = loadConfigJson(con);
			if (json == null) {
				return this;
			}
			jsonObj = new JSONObject(json);
			if (!jsonObj.has(String.valueOf(productId))) {
				return this;
			}

			subObj = jsonObj.getJSONObject(String.valueOf(productId));
			// Operations are handled in array order and dispatched by "type", and unknown types
			// are skipped. A parse failure partway through keeps the layers already added.
			operationArray = subObj.getJSONArray("operation");
			for (int i = 0; i < operationArray.length(); i++) {
				JSONObject op = operationArray.getJSONObject(i);
				String type = op.getString("type");
				if (type.equals("FillLayer")) {
					// A later FillLayer replaces an earlier one, so at most one fill layer is
					// kept.
					mFillLayer = new PatternBackground(this, op, dataPath);
				} else if (type.equals("ImageLayer")) {
					imageArray = op.getJSONArray("ImageArray");
					for (int j = 0; j < imageArray.length(); j++) {
						// Adds one ImageSource per ImageArray entry, each given the whole
						// operation and its index j.
						mImageLayerArray.add(new ImageSource(op, j, dataPath));
					}
				} else if (type.equals("DecorationLayer")) {
					mDecorationLayerArray.add(new StickerItem3(op, dataPath));
				} else if (type.equals("TextLayer")) {
					mTextLayerArray.add(new TextElement(op, dataPath));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtils.showShortToastText("Oh no, template config parse error");
		}

		return this;
	}

	public void setThumbnailId(int thumbnailId){
		this.mThumbnailId = thumbnailId;
	}
	
}
