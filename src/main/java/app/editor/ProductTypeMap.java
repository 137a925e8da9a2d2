/*
 * Translates between numeric product ids, string names and ProductType values through two static
 * tables, each built on first use. An id becomes a type in two steps: id to name through nameById,
 * then name to type through typeByName. getIdByName reverses the first step by scanning values,
 * and getDefaultName turns a type's name into a material folder path. Both initializers return
 * early once their table exists, so calling them again changes nothing.
 */
package app.editor;

import android.text.TextUtils;
import android.util.SparseArray;

import cn.garrilix.lib.Directories;
import cn.garrilix.motu.materialstore.ProductType;

import java.util.HashMap;
import java.util.Map;

public class ProductTypeMap {
	public static SparseArray<String> nameById;
	public static Map<String, ProductType> typeByName;
	
	/**
	 * An unknown id gives a null name, which getTypeByName turns into PICKS. For example, id 5
	 * gives "sticker", which gives STICKER.
	 */
	public static ProductType getTypeById(int id)
	{
		if (typeByName == null)
		{
			initTypeByName();
		}		
		String name = getNameById(id);	
		return getTypeByName(name);
	}
	
	/**
	 * A null or empty name gives PICKS, but a non-empty name missing from the map gives null.
	 */
	public static ProductType getTypeByName(String name)
	{
		if (typeByName == null)
		{
			initTypeByName();
		}	
		ProductType type = ProductType.PICKS;
		if (TextUtils.isEmpty(name))
		{
			return type;
		}
		return typeByName.get(name);
	}

	/**
	 * Returns null for an id that has no entry.
	 */
	public static String getNameById(int id)
	{
		if (nameById == null)
		{
			initNameById();
		}
		return nameById.get(id);
	}

	/**
	 * Both tables hold the same 45 names, so every id in nameById resolves to a type. Each type
	 * appears under exactly one name. Some names differ from their constant, such as
	 * "collage_free" for JIGSAW_FREE, so callers must use these strings.
	 */
	public static void initTypeByName()
	{		
		if (typeByName != null)
		{
			return;
		}
		typeByName = new HashMap<String, ProductType>();
		typeByName.put("recommand", ProductType.RECOMMAND);
		typeByName.put("picks", ProductType.PICKS);
		typeByName.put("all", ProductType.ALL);
		typeByName.put("accessory", ProductType.ACCESSORY);
		typeByName.put("sticker", ProductType.STICKER);		
		typeByName.put("text", ProductType.TEXT);
		typeByName.put("hot", ProductType.HOT);
		typeByName.put("purchased_decoration", ProductType.PURCHASED_DECORATION);
		
		typeByName.put("jigsaw_bg", ProductType.JIGSAW_BG);
		typeByName.put("jigsaw_frame", ProductType.JIGSAW_F);
		typeByName.put("jigsaw_poster", ProductType.JIGSAW_POSTER);
		
		typeByName.put("collage_free", ProductType.JIGSAW_FREE);
		typeByName.put("collage_simple", ProductType.JIGSAW_SIMPLE);
		typeByName.put("collage_simple11", ProductType.JIGSAW_SIMPLE_1_1);
		typeByName.put("collage_simple34", ProductType.JIGSAW_SIMPLE_3_4);
		
		typeByName.put("jigsaw_sticker", ProductType.JIGSAW_STICKER);
		typeByName.put("collage_joint", ProductType.JIGSAW_JOINT);
		typeByName.put("collage_classic", ProductType.JIGSAW_CLASSIC);
		

		typeByName.put("nb_mv", ProductType.NB_MV);
		typeByName.put("nb_ktv", ProductType.NB_KTV);
		typeByName.put("nb_news", ProductType.NB_NEWS);
		typeByName.put("frame_n", ProductType.FRAME_N);
		typeByName.put("frame_hv", ProductType.FRAME_HV);
		typeByName.put("bubble", ProductType.BUBBLE);
		typeByName.put("mosaic", ProductType.MOSAIC);
		typeByName.put("scrawl", ProductType.SCRAWL);

		typeByName.put("effect_portrait", ProductType.EFFECT_PORTRAIT);
		typeByName.put("effect_classic", ProductType.EFFECT_CLASSIC);
		typeByName.put("effect_scene", ProductType.EFFECT_SCENE);
		typeByName.put("effect_art", ProductType.EFFECT_ART);

		typeByName.put("makeup_festival", ProductType.MAKEUP_FESTIVAL);
		typeByName.put("makeup_movie", ProductType.MAKEUP_MOVIE);
		typeByName.put("makeup_cartoon", ProductType.MAKEUP_CARTOON);
		typeByName.put("makeup_others", ProductType.MAKEUP_OTHERS);

		typeByName.put("static_material", ProductType.STATIC_MATERIAL);
		typeByName.put("dynamic_material", ProductType.DYNAMIC_MATERIAL);
		typeByName.put("filter_material", ProductType.FILTER_MATERIAL);				
		typeByName.put("graffiti_material", ProductType.GRAFFITI_MATERIAL);
		typeByName.put("makeup_material", ProductType.MAKEUP_MATERIAL);
		typeByName.put("colorfilter_material", ProductType.COLORFILTER_MATERIAL);
		typeByName.put("webview_material", ProductType.WEBVIEW_MATERIAL);
		typeByName.put("brower_material", ProductType.BROWER_MATERIAL);
		typeByName.put("download_material", ProductType.DOWNLOAD_MATERIAL);
		typeByName.put("piceidt_material", ProductType.PICEIDT_MATERIAL);
		typeByName.put("live_enter", ProductType.LIVE_ENTER);
	}
	
	/**
	 * Ids are sparse and range from 1 to 10011, which is why a SparseArray is used instead of an
	 * indexed array.
	 */
	public static void initNameById()
	{
		if (nameById != null)
		{
			return;
		}
		nameById = new SparseArray<String>();
		nameById.put(39, "recommand");
		nameById.put(1111, "picks");
		nameById.put(37, "all");
		nameById.put(1, "accessory");
		nameById.put(5, "sticker");
		nameById.put(45, "purchased_decoration");
		nameById.put(3, "text");
		nameById.put(6, "hot");
		
		nameById.put(11, "jigsaw_bg");
		nameById.put(13, "jigsaw_frame");
		nameById.put(23, "jigsaw_poster");

		nameById.put(25, "collage_free");
		nameById.put(51, "collage_simple");
		nameById.put(56, "collage_simple11");
		nameById.put(55, "collage_simple34");	

		nameById.put(52, "jigsaw_sticker");
		nameById.put(53, "collage_joint");
		nameById.put(54, "collage_classic");	
		
		nameById.put(41, "nb_mv");
		nameById.put(42, "nb_ktv");
		nameById.put(43, "nb_news");
		nameById.put(7, "frame_n");
		nameById.put(9, "frame_hv");
		nameById.put(61, "bubble");
		nameById.put(71, "mosaic");
		nameById.put(81, "scrawl");
		
		nameById.put(91, "effect_portrait");
		nameById.put(92, "effect_classic");
		nameById.put(93, "effect_scene");
		nameById.put(94, "effect_art");

		nameById.put(111, "makeup_festival");
		nameById.put(112, "makeup_movie");
		nameById.put(113, "makeup_cartoon");
		nameById.put(114, "makeup_others");

		nameById.put(10001, "static_material");
		nameById.put(10002, "dynamic_material");
		nameById.put(10003, "filter_material");
		nameById.put(10004, "makeup_material");
		nameById.put(10005, "colorfilter_material");
		nameById.put(10006, "webview_material");
		nameById.put(10007, "brower_material");
		nameById.put(10008, "download_material");	
		nameById.put(10009, "piceidt_material");		
		nameById.put(10010, "live_enter");
		nameById.put(10011, "graffiti_material");
	}
	
	/**
	 * The folder that downloaded material of this type is unpacked into, e.g.
	 * "<material folder>accessory/"; null for a type without a name.
	 */
	public static String getDefaultName(ProductType productType, boolean assets)
	{
		initTypeByName();
		// HashMap order does not affect the result, because each type is stored under exactly one
		// name, and the comparison by identity fits enum constants.
		for (Map.Entry<String, ProductType> entry : typeByName.entrySet())
		{
			if (entry.getValue() == productType)
			{
				return Directories.getMaterialFolderPath() + entry.getKey() + "/";
			}
		}
		return null;
	}

	/**
	 * Reverse lookup by a linear scan over the id table. A null or empty name, or one not found,
	 * gives 1, which is the id of "accessory".
	 */
	public static int getIdByName(String pid)
	{
		if (TextUtils.isEmpty(pid))
		{
			return 1;
		}
		if (nameById == null)
		{
			initNameById();
		}
		for (int i = 0; i < nameById.size(); i ++)
		{
			if (nameById.valueAt(i).equals(pid))
			{
				return nameById.keyAt(i);
			}
		}
		return 1;
	}
}
