/*
 * Represents an effect kind by a type string, with one shared instance per known kind, and carries
 * it across Android parcels. fromName maps a name to its shared instance. Parceling writes only
 * the string and reads it back through parse. An unparcelled object is therefore one of the shared
 * instances, or null for an unknown name, rather than a fresh copy.
 */
package cn.garrilix.motu.materialstore;

import android.os.Parcel;
import android.os.Parcelable;

public class AddingEffectType implements Parcelable {
    public static final AddingEffectType FRAME = new AddingEffectType("frame");
    public static final AddingEffectType FRAME_LAND = new AddingEffectType("frame_land");
    public static final AddingEffectType DYNAMIC_FRAME = new AddingEffectType("dynamic_frame");
    public static final AddingEffectType BUBBLE = new AddingEffectType("bubble");
    public static final AddingEffectType BLUSH = new AddingEffectType("blush");
    public static final AddingEffectType COOLEYE = new AddingEffectType("cooleye");
    public static final AddingEffectType LIPSTICK = new AddingEffectType("lipstick");

    public static final AddingEffectType ACCE = new AddingEffectType("acce");
    public static final AddingEffectType CUSTOM = new AddingEffectType("custom");
    public static final AddingEffectType JOKE = new AddingEffectType("joke");
    public static final AddingEffectType WORD = new AddingEffectType("word");
    public static final AddingEffectType COLLAGE_FREE_BG = new AddingEffectType("collagefreebg");
    public static final AddingEffectType COLLAGE_TEMPLATE_BG = new AddingEffectType("collagetemplatebg");
    public static final AddingEffectType EYELINE = new AddingEffectType("eyeline");
    /**
     * Public and mutable, and fromName hands out the shared constants, so assigning this field on
     * one of them changes it for every holder of that constant.
     */
    public String type;

    /**
     * An instance made here is never one of the constants; after a parcel round trip it comes back
     * as the constant with the same type string, or as null.
     */
    public AddingEffectType(String type) {
        this.type = type;
    }

    /**
     * Compares with type.equals, so a null name throws NullPointerException and an unrecognised
     * name returns null. For example "text" and "bubble" both give BUBBLE, and "eyeline" gives
     * EYELINE.
     */
    public static AddingEffectType fromName(String type) {
        if (type.equals("frame")) {
            return FRAME;
        } else if (type.equals("frame_land")) {
            return FRAME_LAND;
        } else if (type.equals("dynamic_frame")) {
            return DYNAMIC_FRAME;
        } else if (type.equals("text") || type.equals("bubble")) {
            return BUBBLE;//the value "text" stands for the bubble type
        } else if (type.equals("blush")) {
            return BLUSH;
        }else if (type.equals("acce")) {
            return ACCE;
        }else if (type.equals("custom")) {
            return CUSTOM;
        }else if (type.equals("joke")) {
            return JOKE;
        }else if (type.equals("word")) {
            return WORD;
        }else if (type.equals("collagefreebg")) {
            return COLLAGE_FREE_BG;
        }else if (type.equals("collagetemplatebg")) {
            return COLLAGE_TEMPLATE_BG;
        } if (type.equals("eyeline")) {
            return EYELINE;
        } else if (type.equals("cooleye")) {
            return COOLEYE;
        } else if (type.equals("lipstick")) {
            return LIPSTICK;
        }
        return null;
    }

    public static AddingEffectType parse(String content) {
        return fromName(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString((type));
    }

    public static final Creator<AddingEffectType> CREATOR = new Creator<AddingEffectType>() {
        public AddingEffectType createFromParcel(Parcel in) {
            // A string that fromName does not know, including one written from a custom instance,
            // comes back as null; a null string read here makes fromName throw.
            return AddingEffectType.parse(in.readString());
        }

        public AddingEffectType[] newArray(int size) {
            return new AddingEffectType[size];
        }
    };
}
