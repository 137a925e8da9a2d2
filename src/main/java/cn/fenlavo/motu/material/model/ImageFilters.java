/*
 * Builds an image filter product from a JSON description. The constructor reads the engine and
 * config versions, a localized name, the type and an ordered list of operation steps, turning each
 * step into a FilterParamLoader. It records the outcome with setInitialized: false for a version
 * that is too new, a JSON or number error, or a step whose initParam fails, and true after every
 * step parses. getImageDirectory derives the folder for the filter's images from asset origin,
 * type path and product id.
 */
package cn.fenlavo.motu.material.model;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

import app.editor.FilterParamLoader;
import app.editor.LocaleUtils2;
import app.editor.ProductTypeRegistry;
import app.editor.EngineVersion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageFilters extends ProductInformation {

    private Bitmap mDataBitmap;
    private String mClassName = null;
    private int mEngineVersionCode;
    private ArrayList<FilterParamLoader> mStepList;
    private boolean isSmooth = false;
    private int mConfigVersion;
    private Bitmap mIconBitmap;
    private Context mContext;

    public ImageFilters() {
    }

    public Bitmap getDataBitmap() {
        return mDataBitmap;
    }

    /**
     * For an asset filter with type path "effect_art" and id 12, this yields
     * "filters/effect_art_img/12/". Otherwise it is the registry's directory for the type plus the
     * id. The id is -10 unless setProductId was called.
     */
    public String getImageDirectory() {
        if (isAssetType()) {
            return "filters/" + mProductType.getPath()
                    + "_img/" + mProductId + "/";
        } else {
            return ProductTypeRegistry
                    .getImageDirectory(mProductType, true)
                    + mProductId + "/";
        }
    }

    public String getClassName() {
        return mClassName;
    }

    public ArrayList<FilterParamLoader> getStepList() {
        return mStepList;
    }

    /**
     * @return the isSmooth
     */
    public boolean isSmooth() {
        return isSmooth;
    }

    public void setClassName(String className) {
        this.mClassName = className;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setDataBitmap(Bitmap bitmap) {
        this.mDataBitmap = bitmap;
    }

    /**
     * A local (non-remote) description is marked as an asset, which selects the asset branch in
     * getImageDirectory.
     */
    public ImageFilters(String info, boolean isRemote, Context context) {

        this.mContext = context;
        setAssetType(!isRemote);
        try {
            JSONObject ja = new JSONObject(info);
            // A missing engine_version counts as 2. If the engine version string is not numeric,
            // Integer.valueOf throws NumberFormatException, which is caught below and leaves the
            // filter uninitialized.
            mEngineVersionCode = ja.optInt("engine_version", 2);
            if (mEngineVersionCode > Integer
                    .valueOf(EngineVersion.getEngineVersion())) {
                setInitialized(false);
                return;
            }
            // Only config version 1 or lower is accepted, and an absent value counts as 1.
            mConfigVersion = ja.optInt("config_version", 1);
            if (mConfigVersion > 1) {
                setInitialized(false);
                return;
            }

            // "name" is required; if it is absent, a JSONException marks the filter uninitialized.
            JSONObject name = ja.getJSONObject("name");

            // Uses the current language's name first and falls back to "en" when that name is
            // missing or empty.
            mProductName = name.optString(
                    LocaleUtils2.getLanguage(context), "");
            if (mProductName == null || mProductName.equals(""))
                mProductName = name.optString("en");
            mDescription = ja.optString("tag", "filter");

            // A missing type defaults to id 91.
            mProductType = ProductTypeRegistry.typeOfId(ja.optInt(
                    "type", 91));
            // Non-effect types stop here with mStepList still null, and the initialized flag keeps
            // its prior value, which is true by default.
            if (!mProductType.isEffect()) {
                return;
            }

            isSmooth = ja.optBoolean("smooth", false);
            JSONArray steps = ja.getJSONArray("step");

            mStepList = new ArrayList<FilterParamLoader>();
            for (int i = 0; i < steps.length(); i++) {
                JSONObject step = steps.getJSONObject(i);

                FilterParamLoader currentStep = new FilterParamLoader();
                // "operation" is required. Missing or empty params leave currentStep.params
                // unassigned.
                currentStep.type = step.getInt("operation");

                JSONArray params = step.optJSONArray("params");
                if (params != null && params.length() > 0) {
                    currentStep.params = new String[params.length()];
                    for (int j = 0; j < params.length(); j++) {
                        currentStep.params[j] = params.getString(j);
                    }
                }

                // One bad step aborts the whole filter, and steps added before it stay in
                // mStepList.
                if (!currentStep.initParam()) {
                    setInitialized(false);
                    return;
                }

                mStepList.add(currentStep);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            setInitialized(false);
            return;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            setInitialized(false);
            return;
        }

        setInitialized(true);
    }

}
