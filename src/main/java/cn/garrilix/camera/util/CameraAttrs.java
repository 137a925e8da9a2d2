/*
 * Answers per-device camera questions by matching Build.MODEL against fixed model names, and holds
 * static flip and rotation values that camera code reads. applyRotationOverride writes
 * rotationOverride, so that field is meaningful only after a call that returned true.
 */
package cn.garrilix.camera.util;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class CameraAttrs {
	/** Fixed preview rotation for models that need an override */
	public static int rotationOverride;

	/** Sometimes we need to flip the picture, stores this info */
	public static boolean frontPictureFlipped = true;
	public static boolean backPictureFlipped = false;
	
	/**
	 * isInSpecialModels matches against this list with List.contains, so the model string must
	 * match exactly, including case.
	 */
	public static List<String> specialModels = new ArrayList<String>(){
		private static final long serialVersionUID = -3109499413176368955L;
		{
			add("HE-E760");
			add("C8650");
			add("HTC Wildfire");
			add("DROID2");
			add("Nexus One");
			add("ME811");
		}
	};

	static {
		isModelCompatible();
	}
	
	public static boolean isCompatibleDevice() {
		return isModelCompatible();
	}
	
	/**
	 * Uses case-sensitive equals, so the five listed models report false and every other model,
	 * including unknown ones, reports true.
	 */
	public static boolean isModelCompatible(){
		String model = Build.MODEL;
		if(model.equals("GT-I9300")){
			return false;
		}else if(model.equals("GT-N7100")){
			return false;
		}else if(model.equals("GT-N7102")){
			return false;
		}else if(model.equals("GT-N7108")){
			return false;
		}else if(model.equals("SCH-N719")){
			return false;
		}else{
			return true;
		}
	}

	/**
	 * Unlike the list checks, this comparison ignores case; e.g. a model reported as "sm-p900"
	 * still gets 90.
	 */
	public static int getSpecialRotation() {
		if ("SM-P900".equalsIgnoreCase(Build.MODEL)) { // SM-P900 needs a special rotation
			return 90;
		}
		return 0;
	}
	
	public static boolean isInSpecialModels()
	{
		if(specialModels.contains(Build.MODEL))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Every listed model sets the override to 0; on false the field keeps whatever value it held
	 * before.
	 */
	public static boolean applyRotationOverride(){
		String model = Build.MODEL;

		if(model.equalsIgnoreCase("m9")){
			rotationOverride = 0;
			return true;
		}

		if(model.equalsIgnoreCase("vivo V1")){
			rotationOverride = 0;
			return true;
		}

		if(model.equalsIgnoreCase("GT-S5830i")){
			rotationOverride = 0;
			return true;
		}

		return false;
	}
}
