/*
 * Resolves effect-type keys to a fixed set of shared instances and carries them through Android
 * Parcels by key alone. fromKey is the single lookup that parse and the Parcel CREATOR both go
 * through, so unparceling a known key yields the shared constant for that key rather than a new
 * object, and an instance made through the public constructor with any other key unparcels as
 * null.
 */
package cn.garrilix.motu.effectlib;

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
    public String key;

    public AddingEffectType(String key) {
        this.key = key;
    }

    public static AddingEffectType fromKey(String key) {
        // String.equals is called on the argument, so a null key throws NullPointerException.
        // "text" and "bubble" both give BUBBLE, whose key is "bubble", so fromKey("text") followed
        // by a parcel round trip comes back as BUBBLE with key "bubble". Any key not listed
        // returns null.
        if (key.equals("frame"))
            return FRAME;
        else if (key.equals("frame_land"))
            return FRAME_LAND;
        else if (key.equals("dynamic_frame"))
            return DYNAMIC_FRAME;
        else if (key.equals("text") || key.equals("bubble"))
            return BUBBLE;
        else if (key.equals("blush"))
            return BLUSH;
        else if (key.equals("acce"))
            return ACCE;
        else if (key.equals("custom"))
            return CUSTOM;
        else if (key.equals("joke"))
            return JOKE;
        else if (key.equals("word"))
            return WORD;
        else if (key.equals("collagefreebg"))
            return COLLAGE_FREE_BG;
        else if (key.equals("collagetemplatebg"))
            return COLLAGE_TEMPLATE_BG;
        else if (key.equals("eyeline"))
            return EYELINE;
        else if (key.equals("cooleye"))
            return COOLEYE;
        else if (key.equals("lipstick"))
            return LIPSTICK;
        else
            return null;
    }

    /**
     * Same lookup as fromKey, including the "text" alias and the null result for unknown keys.
     */
    public static AddingEffectType parse(String key) {
        return fromKey(key);
    }

    public String getKey() {
        return key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the key is written; createFromParcel rebuilds the object from this one string.
        dest.writeString(key);
    }

    public static final Parcelable.Creator<AddingEffectType> CREATOR = new Parcelable.Creator<AddingEffectType>() {
        @Override
        public AddingEffectType createFromParcel(Parcel parcel) {
            // The returned object is the shared constant that fromKey finds for the string, or
            // null when the string is not a known key.
            return AddingEffectType.parse(parcel.readString());
        }

        @Override
        public AddingEffectType[] newArray(int size) {
            return new AddingEffectType[size];
        }
    };
}
