/*
 * Turns a numeric filter type and its raw string arguments into the matching effect-library
 * parameter object. Callers set type and params, call initParam, check its result, then read the
 * built object through getParam.
 */
package app.editor;

import cn.fenlavo.motu.effectlib.BaseImageFiltersParam;
import cn.fenlavo.motu.effectlib.ImageFiltersAlignParam;
import cn.fenlavo.motu.effectlib.ImageFiltersBackgroundParam;
import cn.fenlavo.motu.effectlib.ImageFiltersBooleanParam;
import cn.fenlavo.motu.effectlib.ImageFiltersFileValueParam;
import cn.fenlavo.motu.effectlib.ImageFiltersIntValueParam;
import cn.fenlavo.motu.effectlib.ImageFiltersLayerParam;
import cn.fenlavo.motu.effectlib.MakeupConstants;
import cn.fenlavo.motu.effectlib.MakeupUnit;

public class FilterParamLoader {

    public BaseImageFiltersParam param;
    /**
     * Raw arguments handed unchanged to whichever parameter constructor the type selects.
     */
    public String[] params;
    /**
     * initParam rejects codes outside 1 to 17, 30 to 51, 61 and 62.
     */
    public int type;

    public int getType() {
        return type;
    }

    public BaseImageFiltersParam getParam() {
        return param;
    }

    /**
     * Returns true only when the type is known and the constructed parameter reports itself
     * initialized; an unknown type returns false without touching param, so getParam still yields
     * whatever an earlier call built.
     */
    public boolean initParam() {
        switch (type) {
            case 1:
            case 8:
                param = new ImageFiltersFileValueParam(params);
                break;
            case 2:
                param = new ImageFiltersLayerParam(params);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                // These five codes share one class, which also receives the type, e.g. type 5
                // builds ImageFiltersIntValueParam(5, params).
                param = new ImageFiltersIntValueParam(type, params);
                break;
            case 9:
            case 62:
                param = new ImageFiltersBooleanParam(params);
                break;
            case 61:
                param = new ImageFiltersBackgroundParam(params);
                break;
            case 17:
                // Makeup codes 10 to 17 each map to one MakeupType, e.g. type 11 builds a BLUSH
                // unit.
                param = new MakeupUnit(MakeupConstants.MakeupType.FOUNDATION, params);
                break;
            case 11:
                param = new MakeupUnit(MakeupConstants.MakeupType.BLUSH, params);
                break;
            case 13:
                param = new MakeupUnit(MakeupConstants.MakeupType.EYESHADOW, params);
                break;
            case 15:
                param = new MakeupUnit(MakeupConstants.MakeupType.EYELINE, params);
                break;
            case 16:
                param = new MakeupUnit(MakeupConstants.MakeupType.EYELASH, params);
                break;
            case 10:
                param = new MakeupUnit(MakeupConstants.MakeupType.LIPSTICK, params);
                break;
            case 14:
                param = new MakeupUnit(MakeupConstants.MakeupType.HAIR, params);
                break;
            case 12:
                param = new MakeupUnit(MakeupConstants.MakeupType.COOLEYE, params);
                break;
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
                // All twenty-two codes from 30 through 51 build an align parameter that also gets
                // the type, such as 42 giving ImageFiltersAlignParam(42, params).
                param = new ImageFiltersAlignParam(type, params);
                break;
            default:
                return false;
        }

        return param != null && param.isInitialized();
    }

}
