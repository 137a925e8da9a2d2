/*
 * Defines a fixed set of effect kinds, each a singleton tagged with a path string, that can travel
 * through a Parcel. Only the path is written; reading maps it back to the matching constant, so
 * identity comparisons such as isFrame keep working after parceling.
 */
package cn.fenlavo.motu.effectlib;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 特效类型
 */
public class AddingEffectType  implements Parcelable {
	
	/**
	 * The private constructor keeps the constants below as the only instances.
	 */
	private AddingEffectType(String path) {
		this.mPath = path;
	} 
	
	private String mPath;
	
	public String getPath() {
		return mPath;
	}
	
	public static final AddingEffectType Frame = new AddingEffectType("frame");
	public static final AddingEffectType FrameLand = new AddingEffectType("frame_land");
	public static final AddingEffectType DynamicFrame = new AddingEffectType("dynamic_frame");
	
	/** 文本 */ 
	public static final AddingEffectType Text = new AddingEffectType("bubble");
	
	/** 腮红 */ 
	public static final AddingEffectType Blush = new AddingEffectType("blush");
	
	/** 彩妆 */ 
	public static final AddingEffectType Cooleye = new AddingEffectType("cooleye");
	
	/** 口红 */ 
	public static final AddingEffectType Lipstick = new AddingEffectType("lipstick");
	
    /** 贴纸 */ 
	public static final AddingEffectType Acce = new AddingEffectType("acce");
	
	//自定义效果
	public static final AddingEffectType Custom = new AddingEffectType("custom");
	
    /** 整人页面 */ 
    public static final AddingEffectType Joke = new AddingEffectType("joke");
    
    
    //文字特效
    public static final AddingEffectType Word = new AddingEffectType("word");
    
    public static final AddingEffectType CollageFreeBg = new AddingEffectType("collagefreebg");
    public static final AddingEffectType CollageTemplateBg = new AddingEffectType("collagetemplatebg");
    
    
    //眼线
    public static final AddingEffectType EyeLine = new AddingEffectType("eyeline");

    //主题 
    public static final AddingEffectType Theme = new AddingEffectType("theme");
	
    
    //乳沟
    public static final AddingEffectType Cleavage = new AddingEffectType("cleavage");

	
	/**
	 * Linear string lookup from a path to its constant, e.g. "frame_land" returns FrameLand; an
	 * unknown path yields null, and a null string throws because equals is called on it.
	 */
	private static AddingEffectType GetEffectType(String str){
		if (str.equals("frame")) {
			return Frame;
		} else if (str.equals("frame_land")) {
			return FrameLand;
		} else if (str.equals("dynamic_frame")) {
			return DynamicFrame;
		}
		else if (str.equals("bubble")) {
			return Text;
		}else if (str.equals("blush")) {
			return Blush;
		}else if (str.equals("acce")) {
			return Acce;
		}else if (str.equals("custom")) {
			return Custom;
		}
		else if (str.equals("joke")) {
            return Joke;
        }else if (str.equals("word")) {
        	return Word;
        }else if (str.equals(CollageFreeBg.getPath())) {
        	return CollageFreeBg;
        }else if (str.equals(CollageTemplateBg.getPath())) {
        	return CollageTemplateBg;
        }
        else if (str.equals("eyeline")) {
            return EyeLine;
        } else if (str.equals("cooleye")) {
			return Cooleye;
		}else if (str.equals("lipstick")) {
			return Lipstick;
		}else if (str.equals(Theme.getPath())) {
			return Theme;
		}else if (str.equals(Cleavage.getPath())) {
			return Cleavage;
		}
		return null;
	}
	/**
	 * Unparceling returns the shared constant rather than a new object, so == against the
	 * constants holds.
	 */
	public static final Parcelable.Creator<AddingEffectType> CREATOR = new Parcelable.Creator<AddingEffectType>(){

		public AddingEffectType createFromParcel(Parcel source) {
			return GetEffectType(source.readString());
		}

		public AddingEffectType[] newArray(int size) {
			return new AddingEffectType[size];
		}
	};

	public int describeContents() {
		// No file descriptors are written, so the flags are zero.
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// The path is the whole state, matching what createFromParcel reads back.
		dest.writeString(mPath);
	}
	
	/**
	 * Reference checks suffice because every instance is one of the constants; Frame, FrameLand
	 * and DynamicFrame count as frames, the rest do not.
	 */
	public boolean isFrame(){
		return this == Frame || this == FrameLand || this == DynamicFrame;
	}

}
