/*
 * Turns a numeric makeup type and its string parameters into a BaseParam handler and parses it.
 * Callers set the public type and params fields, call createHandler, and then read getHandler. A
 * true result means a handler was built for a known type and its parse succeeded.
 */
package app.editor;

import cn.garrilix.motu.effectlib.MakeupConstants;

/**
 * Maps type to a parameter handler. type and params must be set before createHandler runs.
 */
public class MakeupHandlerFactory {
    public int type;
    public String[] params;
    protected BaseParam handler;

    public int getType() {
        return type;
    }

    public BaseParam getHandler() {
        return handler;
    }

    public boolean createHandler() {
        // Several types share one class. Types 3 to 7 and 30 to 51 pass the type itself to their
        // handler, while HairParam gets a MakeupConstants.MakeupType chosen per type; for example,
        // type 10 gives LIPSTICK.
        switch (type) {
            case 1:
            case 8:
                handler = new AlphaEntry(params);
                break;
            case 2:
                handler = new LayerParam(params);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                handler = new AdjustParam(type, params);
                break;
            case 9:
            case 62:
                handler = new DefaultParam(params);
                break;
            case 14:
                handler = new HairParam(MakeupConstants.MakeupType.HAIR, params);
                break;
            case 10:
                handler = new HairParam(MakeupConstants.MakeupType.LIPSTICK, params);
                break;
            case 15:
                handler = new HairParam(MakeupConstants.MakeupType.EYELINE, params);
                break;
            case 16:
                handler = new HairParam(MakeupConstants.MakeupType.EYELASH, params);
                break;
            case 13:
                handler = new HairParam(MakeupConstants.MakeupType.EYESHADOW, params);
                break;
            case 17:
                handler = new HairParam(MakeupConstants.MakeupType.FOUNDATION, params);
                break;
            case 61:
                handler = new ChangeBackgroundParam(params);
                break;
            case 11:
                handler = new HairParam(MakeupConstants.MakeupType.BLUSH, params);
                break;
            case 12:
                handler = new HairParam(MakeupConstants.MakeupType.COOLEYE, params);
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
                handler = new AlignMakeupParam(type, params);
                break;
            // An unknown type returns false without assigning handler, so a handler from an
            // earlier call can still be read through getHandler.
            default:
                // 不支持的类型
                return false;
        }

        // handler stays assigned even when parse returns false, so this boolean is the only sign
        // of failure.
        return handler != null && handler.parse();
    }

}
