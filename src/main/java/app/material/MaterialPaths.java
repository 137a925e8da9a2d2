/*
 * Builds string paths for material files under the root directory given by Directories. It gives
 * per-product folders, their image folders, and on-disk or prefixed relative paths for a file.
 */
package app.material;

import cn.fenlavo.motu.effectlib.AddingEffectType;
import cn.fenlavo.motu.material.utils.ProductType;

import java.io.File;
import cn.garrilix.lib.Directories;

public class MaterialPaths {
	/**
	 * 根目录
	 */
	public static final String rootDir = Directories.getRootPath();
	
	/**
	 * 素材文件根目录
	 */
	public final static String materialDir;
	
	static {
		// 临时文件目录
		String tempDir = rootDir + "temp/";
		// Ends with a slash, so product paths are appended directly.
		materialDir = rootDir + "material/";
	}
	
	public static enum DataType {
		ICON_FILE,
		DATA_FILE,
		RENDER_FILE,
		RENDER2_FILE,
		THUMB_FILE,
		CONFIG_FILE,
		DEFAULT_FILE,
		ALL_FILE,
		XML_FILE,
		PACKAGE_FILE,
		ICON1_FILE,
		ICON2_FILE,
		ICON3_FILE,
		ICON4_FILE
	}
	
	/**
	 * 资源文件不包含前缀的真实路径
	 * @param path
	 */
	public static String resolvePath(String path) {
		return resolveFile(path, null, false, null);
	}
	
	/**
	 * 资源文件真实路径
	 * @param path
	 * @param dataType
	 * @param pre 是否在路径前面添加前缀
	 * @param productType (pre==true)? 资源类型 : null
	 */
	public static String resolveFile(String path, DataType dataType, boolean pre, ProductType productType) {
		// productType must be non-null here. ICON_FILE adds "/", DATA_FILE adds "_img/", and other
		// types add no separator.
		if (pre) {
			String prefix = productType.getPath();
			if (dataType == DataType.ICON_FILE) prefix += "/";
			else if (dataType == DataType.DATA_FILE) prefix += "_img/";
			return prefix + path;
		}
		
		File file = new File(path);
		// Null for a missing path or a directory.
		if (!file.exists() || file.isDirectory()) return null;
		
		String dir = file.getParent();
		// Every ".charge" occurrence in the parent is removed.
		if (dir.contains(".charge")) {
			dir = dir.replace(".charge", "");
		}
		// The last four characters of the parent are dropped; example: parent "abc_img" becomes
		// "abc/".
		dir = dir.substring(0, dir.length() - 4) + "/";
		return dir + file.getName();
	}
	
	/**
	 * 素材文件存放路径
	 * @param product 素材
	 */
	public static String materialDir(AddingEffectType product) {
		return materialDir + product.getPath() + "/";
	}
	
	/**
	 * 素材图片存放路径
	 * @param product 素材
	 */
	public static String materialImageDir(AddingEffectType product) {
		return materialDir + product.getPath() + "_img/";
	}

}
