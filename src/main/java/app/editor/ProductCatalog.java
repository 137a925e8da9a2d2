/*
 * Maps product ids to names and names to ProductType values through two static tables that are
 * filled on first lookup. It also builds material folder paths from a type's path under
 * Directories.getMaterialFolderPath(). An id becomes a type in two steps: the sparse array turns
 * the id into a name, and the hash map turns the name into a type, so both tables must list the
 * same names. Empty names fall back to id 1 or ACCESSORY, and a small helper reads a text file
 * into a string.
 */
package app.editor;

import android.text.TextUtils;
import android.util.SparseArray;

import cn.garrilix.lib.Directories;
import cn.garrilix.motu.material.utils.ProductType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 产品与类型映射工具类。
 * 管理产品 ID、名称和类型之间的映射关系。
 */
public class ProductCatalog {

    /** 从文件读取文本内容。 */
    public static String readFileText(String path) {
        // Returns null when the file is missing or any read fails. An empty file yields an empty
        // string.
        if (!new File(path).exists()) return null;
        try {
            StringBuilder sb = new StringBuilder();
            InputStream is = new FileInputStream(path);
            try {
                // readLine strips \n, \r or \r\n, and the loop appends \n after every line, so
                // "a\r\nb" comes back as "a\nb\n" even without a final newline. Bytes are decoded
                // with the platform default charset.
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                    sb.append('\n');
                }
                return sb.toString();
            } finally {
                // Closing in finally releases the stream even when readLine throws; that exception
                // still reaches the catch blocks below.
                is.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 根据产品名称查找产品 ID，找不到时返回 1。 */
    public static int getProductId(String productName) {
        if (TextUtils.isEmpty(productName)) {
            return 1;
        }
        // 1 is both the fallback and the id of "accessory", so an unknown name and "accessory"
        // give the same result.
        int productId = 1;
        if (productNamesById == null) {
            initIdNames();
        }
        // This is a linear scan over the values; for example, "sticker" stops at key 5. Names in
        // the table are unique, so the first match is the only one.
        for (int i = 0; i < productNamesById.size(); i++) {
            if (productNamesById.valueAt(i).equals(productName)) {
                productId = productNamesById.keyAt(i);
                break;
            }
        }
        return productId;
    }

    /** 获取产品资源文件夹路径。 */
    public static String getProductFolder(ProductType type) {
        return buildFolderPath(type, true);
    }

    /** 构建产品资源文件夹路径。 */
    public static String buildFolderPath(ProductType type, boolean download) {
        // For a type path P, the result is the material root followed by P and a slash.
        return Directories.getMaterialFolderPath() + type.getPath() + "/";
    }

    /** 获取产品预览图文件夹路径。 */
    public static String getProductImageFolder(ProductType type, boolean download) {
        // download selects the P_img/ folder; otherwise the folder is P.charge_img/. Both sit
        // under the same material root.
        if (download) {
            return Directories.getMaterialFolderPath()
                    + type.getPath() + "_img/";
        }
        return Directories.getMaterialFolderPath()
                + type.getPath() + ".charge_img/";
    }

    /**
     * Both tables stay null until initIdNames or initNameTypes runs. Every lookup below checks for
     * null and builds the table it needs on first use.
     */
    public static SparseArray<String> productNamesById;
    public static Map<String, ProductType> productTypesByName;

    /** 根据产品 ID 获取产品名称。 */
    public static String getProductName(int id) {
        if (productNamesById == null) {
            initIdNames();
        }
        // SparseArray.get returns null for an id not in the table, for example 2, while 1111 gives
        // "picks".
        return productNamesById.get(id);
    }

    /** 根据产品 ID 获取产品类型。 */
    public static ProductType getProductType(int id) {
        // The same check is repeated inside getProductTypeByName, and getProductName builds the id
        // table itself. Id 13 resolves to "jigsaw_frame" and then to JIGSAW_F. An unlisted id
        // yields a null name and so ACCESSORY.
        if (productTypesByName == null) {
            initNameTypes();
        }
        return getProductTypeByName(getProductName(id));
    }

    /** 根据产品名称获取产品类型。 */
    public static ProductType getProductTypeByName(String name) {
        if (productTypesByName == null) {
            initNameTypes();
        }
        // ACCESSORY is returned only for a null or empty name. A non-empty name missing from the
        // map gives null from Map.get.
        ProductType type = ProductType.ACCESSORY;
        if (TextUtils.isEmpty(name)) {
            return type;
        }
        return productTypesByName.get(name);
    }

    /** 初始化产品 ID 到名称的映射。 */
    public static void initIdNames() {
        // The null guard makes repeat calls no-ops. The 34 keys and 34 names below are all
        // distinct, and SparseArray keeps its keys sorted, so insertion order has no effect on
        // lookups.
        if (productNamesById != null) {
            return;
        }
        productNamesById = new SparseArray<>();
        productNamesById.put(39, "recommand");
        productNamesById.put(1111, "picks");
        productNamesById.put(37, "all");
        productNamesById.put(1, "accessory");
        productNamesById.put(5, "sticker");
        productNamesById.put(45, "purchased_decoration");
        productNamesById.put(3, "text");
        productNamesById.put(6, "hot");
        productNamesById.put(11, "jigsaw_bg");
        productNamesById.put(13, "jigsaw_frame");
        productNamesById.put(23, "jigsaw_poster");
        productNamesById.put(25, "collage_free");
        productNamesById.put(51, "collage_simple");
        productNamesById.put(56, "collage_simple11");
        productNamesById.put(55, "collage_simple34");
        productNamesById.put(52, "jigsaw_sticker");
        productNamesById.put(53, "collage_joint");
        productNamesById.put(54, "collage_classic");
        productNamesById.put(41, "nb_mv");
        productNamesById.put(42, "nb_ktv");
        productNamesById.put(43, "nb_news");
        productNamesById.put(7, "frame_n");
        productNamesById.put(9, "frame_hv");
        productNamesById.put(61, "bubble");
        productNamesById.put(71, "mosaic");
        productNamesById.put(81, "scrawl");
        productNamesById.put(91, "effect_portrait");
        productNamesById.put(92, "effect_classic");
        productNamesById.put(93, "effect_scene");
        productNamesById.put(94, "effect_art");
        productNamesById.put(111, "makeup_festival");
        productNamesById.put(112, "makeup_movie");
        productNamesById.put(113, "makeup_cartoon");
        productNamesById.put(114, "makeup_others");
    }

    /** 初始化产品名称到类型的映射。 */
    public static void initNameTypes() {
        if (productTypesByName != null) {
            return;
        }
        // This map holds the same 34 names as the id table, so every listed id resolves to a
        // non-null type. A product added to only one table breaks that. Names and constants differ
        // in places, such as collage_* mapping to JIGSAW_* and jigsaw_frame to JIGSAW_F.
        productTypesByName = new HashMap<>();
        productTypesByName.put("recommand", ProductType.RECOMMAND);
        productTypesByName.put("picks", ProductType.PICKS);
        productTypesByName.put("all", ProductType.ALL);
        productTypesByName.put("accessory", ProductType.ACCESSORY);
        productTypesByName.put("sticker", ProductType.STICKER);
        productTypesByName.put("text", ProductType.TEXT);
        productTypesByName.put("hot", ProductType.HOT);
        productTypesByName.put(
                "purchased_decoration", ProductType.PURCHASED_DECORATION);
        productTypesByName.put("jigsaw_bg", ProductType.JIGSAW_BG);
        productTypesByName.put("jigsaw_frame", ProductType.JIGSAW_F);
        productTypesByName.put("jigsaw_poster", ProductType.JIGSAW_POSTER);
        productTypesByName.put("collage_free", ProductType.JIGSAW_FREE);
        productTypesByName.put("collage_simple", ProductType.JIGSAW_SIMPLE);
        productTypesByName.put("collage_simple11", ProductType.JIGSAW_SIMPLE_1_1);
        productTypesByName.put("collage_simple34", ProductType.JIGSAW_SIMPLE_3_4);
        productTypesByName.put("jigsaw_sticker", ProductType.JIGSAW_STICKER);
        productTypesByName.put("collage_joint", ProductType.JIGSAW_JOINT);
        productTypesByName.put("collage_classic", ProductType.JIGSAW_CLASSIC);
        productTypesByName.put("nb_mv", ProductType.NB_MV);
        productTypesByName.put("nb_ktv", ProductType.NB_KTV);
        productTypesByName.put("nb_news", ProductType.NB_NEWS);
        productTypesByName.put("frame_n", ProductType.FRAME_N);
        productTypesByName.put("frame_hv", ProductType.FRAME_HV);
        productTypesByName.put("bubble", ProductType.BUBBLE);
        productTypesByName.put("mosaic", ProductType.MOSAIC);
        productTypesByName.put("scrawl", ProductType.SCRAWL);
        productTypesByName.put("effect_portrait", ProductType.EFFECT_PORTRAIT);
        productTypesByName.put("effect_classic", ProductType.EFFECT_CLASSIC);
        productTypesByName.put("effect_scene", ProductType.EFFECT_SCENE);
        productTypesByName.put("effect_art", ProductType.EFFECT_ART);
        productTypesByName.put("makeup_festival", ProductType.MAKEUP_FESTIVAL);
        productTypesByName.put("makeup_movie", ProductType.MAKEUP_MOVIE);
        productTypesByName.put("makeup_cartoon", ProductType.MAKEUP_CARTOON);
        productTypesByName.put("makeup_others", ProductType.MAKEUP_OTHERS);
    }
}
