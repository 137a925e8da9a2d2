package app.editor;

import android.graphics.Color;

import cn.garrilix.motu.effectlib.MakeupConstants;

/**
 * Makeup step (types 10 to 17), laid out by makeup type, each with an optional trailing alpha
 * 0..255: FOUNDATION and HAIR take color; LIPSTICK color, gloss; BLUSH, EYELINE and EYELASH an
 * image; EYESHADOW collision and eyeshadow images; COOLEYE eyelash and pupil images.
 */
public class HairParam extends BaseParam {

    private final MakeupConstants.MakeupType mType;
    private int mColor;
    private int mGloss;
    private String mImageFile;
    private String mSecondFile;
    private float mAlpha = 1.0f;

    public HairParam(MakeupConstants.MakeupType type, String[] params) {
        super(params);
        mType = type;
        int count;
        switch (type) {
            case FOUNDATION:
            case HAIR:
                mColor = Color.parseColor(params[0]);
                count = 1;
                break;
            case LIPSTICK:
                mColor = Color.parseColor(params[0]);
                mGloss = Integer.parseInt(params[1]);
                count = 2;
                break;
            case EYESHADOW:
            case COOLEYE:
                mImageFile = params[0];
                mSecondFile = params[1];
                count = 2;
                break;
            default:
                mImageFile = params[0];
                count = 1;
                break;
        }
        int alpha = params.length == count + 1 ? Integer.parseInt(params[count]) : 255;
        mAlpha = (alpha < 0 || alpha > 255 ? 255 : alpha) / 255.0f;
        setValid(true);
    }

    public int getColor() {
        return mColor;
    }

    public int getGloss() {
        return mGloss;
    }

    /**
     * Strength 0..1.
     */
    public float getAlpha() {
        return mAlpha;
    }

    public String getImageFile() {
        return mImageFile;
    }

    public String getPupilFile() {
        return mSecondFile;
    }

    public String getCollisionFile() {
        return mImageFile;
    }

    public String getEyeshadowFile() {
        return mSecondFile;
    }

    /**
     * The makeup type, whose factor scales the strength.
     */
    public MakeupConstants.MakeupType getLevel() {
        return mType;
    }

    /**
     * The same as getLevel, under the name the lipstick and hair steps use.
     */
    public MakeupConstants.MakeupType getStrength() {
        return mType;
    }
}
