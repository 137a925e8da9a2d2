/*
 * Static lookup tables and file helpers for material product types. Numeric category ids map to
 * names, and names map to ProductType values; each table is built on its first lookup and never
 * rebuilt. Directory helpers derive a product's package folder and its preview-image folders from
 * the shared material folder path. listDownloadedFiles pairs each preview image with the package
 * file of the same name and deletes images whose package is gone. readFileText is a standalone
 * reader that returns a file's text or null.
 */
package app.editor;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.fenlavo.motu.material.utils.ProductType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import cn.garrilix.lib.Directories;

public class ProductTypeRegistry {

	/**
	 * Filled once by initTypeMap; null until the first lookup that needs it.
	 */
	public static Map<String, ProductType> typeByName;
	/**
	 * Filled once by initIdNames; every name in it is also a key of typeByName.
	 */
	public static SparseArray<String> nameById;

	/**
	 * readLine strips line terminators and each line is rejoined with '\n', so CRLF becomes LF and
	 * non-empty output always ends with a newline. Returns null for a missing file or an IO error.
	 * Closing the underlying stream releases the whole reader chain, and the platform default
	 * charset is used.
	 */
	public static String readFileText(String path) {
		if (!new File(path).exists()) {
			return null;
		}
		InputStream input = null;
		try {
			StringBuilder sb = new StringBuilder();
			input = new FileInputStream(path);
			BufferedReader in = new BufferedReader(new InputStreamReader(input));
			String line = null;
			while ((line = in.readLine()) != null) {
				sb.append(line).append('\n');
			}
			return sb.toString();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Returns preview images whose package exists, newest first, for frames (both frame kinds
	 * together), jigsaw backgrounds or jigsaw frames. Any other type gives an empty list.
	 * includeCharge must not be null because it is unboxed.
	 */
	public static List<File> listDownloadedFiles(ProductType product, Boolean includeCharge, Context context){
		ArrayList<File> result = new ArrayList<File>();
		DesKeyStore.initKey(context);
		// The key check comes first, so nothing is listed or deleted while the key is invalid.
		if(!DesKeyStore.isKeyValid())
			return result;
		ProductType types [] = null;
		if(product == ProductType.FRAME_N || product == ProductType.FRAME_HV){
			types = new ProductType[]{ProductType.FRAME_HV, ProductType.FRAME_N};
		}else if(product == ProductType.JIGSAW_BG) {
			types = new ProductType[]{ProductType.JIGSAW_BG};
		}else if(product == ProductType.JIGSAW_F) {
			types = new ProductType[]{ProductType.JIGSAW_F};
		}
		if(types == null)
			return result;
		for(int i = 0; i < types.length; i++){
			ProductType productType = types[i];
			String productDir = getDefaultProductDir(productType);
			String imageDownRoot = getImageDirectory(productType, true);
			File imageFiles[] = new File(imageDownRoot).listFiles();
			if(imageFiles != null) {
				for (File file : imageFiles) {
					// Pairing is by file name: with product path P, the image P_img/x is kept only
					// if P/x exists; otherwise the image is deleted from disk.
					File pkgFile = new File(productDir + file.getName());
					if (pkgFile.exists()) {
						// 已下载的项
						result.add(file);
					} else {
						// 图片缓存没有包缓存的文件已经无用
						file.delete();
					}
				}
			}
			if(includeCharge) {
				// Charge images live in P.charge_img and are paired and pruned the same way.
				String imageChargeRoot = getImageDirectory(productType, false);
				File chargeFiles[] = new File(imageChargeRoot).listFiles();
				if (chargeFiles != null) {
					for (File file : chargeFiles) {
						File pkgFile = new File(productDir + file.getName());
						if (pkgFile.exists()) {
							// 已下载的项
							result.add(file);
						} else {
							// 图片缓存没有包缓存的文件已经无用
							file.delete();
						}
					}
				}
			}
		}
		// Sorts newest first by modification time; equal times keep insertion order because
		// Collections.sort is stable.
		Collections.sort(result, new Comparator<File>() {
			public int compare(File lhs, File rhs) {

				if (lhs.lastModified() > rhs.lastModified()) {
					return -1;
				} else if (lhs.lastModified() < rhs.lastModified()) {
					return 1;
				} else {
					return 0;
				}
			}
		});
		return result;
	}

	/**
	 * Reverse lookup by linear scan. Null, empty or unregistered names give 1, the same id as
	 * accessory; for example, sticker returns 5.
	 */
	public static int idOfName(String name) {
		if (TextUtils.isEmpty(name)) {
			return 1;
		}
		if (nameById == null) {
			initIdNames();
		}

		int result = 1;
		// SparseArray iterates in ascending key order. Each name occurs once in the table, so the
		// first match is the only one.
		for (int i = 0; i < nameById.size(); ++i) {
			String registeredName = nameById.valueAt(i);
			if (registeredName.equals(name)) {
				result = nameById.keyAt(i);
				break;
			}
		}

		return result;
	}

	public static String getDefaultProductDir(ProductType product) {
		return getProductDir(product, true);
	}

	/**
	 * The result is the material folder path plus the product path and a trailing slash.
	 */
	public static String getProductDir(ProductType product, boolean usePublicRoot) {
		return Directories.getMaterialFolderPath()
				+ product.getPath() + "/";
	}

	/**
	 * true selects the folder with the _img suffix, false the folder with the .charge_img suffix.
	 */
	public static String getImageDirectory(ProductType product, boolean useImage){
		if (useImage) {
			return Directories.getMaterialFolderPath() + product.getPath() + "_img" + "/";
		}else{
			return Directories.getMaterialFolderPath() + product.getPath() + ".charge_img" + "/";
		}
	}


	/**
	 * Unregistered ids return null.
	 */
	public static String nameOfId(int id) {
		if (nameById == null) {
			initIdNames();
		}
		return nameById.get(id);
	}

	/**
	 * An unregistered id yields a null name, which typeOfName maps to ACCESSORY. For example, id 2
	 * gives ACCESSORY and id 7 gives FRAME_N.
	 */
	public static ProductType typeOfId(int id) {
		if (typeByName == null) {
			initTypeMap();
		}
		String name = nameOfId(id);
		return typeOfName(name);
	}

	/**
	 * Null or empty names give ACCESSORY, while non-empty unregistered names give null.
	 */
	public static ProductType typeOfName(String name) {
		if (typeByName == null) {
			initTypeMap();
		}
		if (TextUtils.isEmpty(name)) {
			return ProductType.ACCESSORY;
		}
		return typeByName.get(name);
	}

	/**
	 * The early return makes repeated calls no-ops. These ids serve idOfName and nameOfId; when
	 * adding one, add the same name to initTypeMap so that typeOfId can resolve it.
	 */
	public static void initIdNames() {
		if (nameById != null) {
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
	}

	/**
	 * Some names differ from their constant: jigsaw_frame maps to JIGSAW_F and collage_free to
	 * JIGSAW_FREE. The names must match those in initIdNames exactly.
	 */
	public static void initTypeMap() {
		if (typeByName != null) {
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
	}
}
