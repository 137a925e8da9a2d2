/*
 * Lists the material-store product categories, each tied to a lowercase path string and to a
 * numeric flag looked up through ProductTypeMap when the enum class initializes. Two predicates
 * group the constants: one picks the sticker-like and material-panel categories, the other picks
 * the two frame categories.
 */
package cn.garrilix.motu.materialstore;

import app.editor.ProductTypeMap;

public enum ProductType {
    RECOMMAND("recommand"),     // 推荐
    PICKS("picks"),     //精选
    ALL("all"),    // 所有分类
    STICKER("sticker"),  // 贴纸
    ACCESSORY("accessory"), // 头饰
    TEXT("text"),   // 文字
    HOT("hot"),   // 热门
    PURCHASED_DECORATION("purchased_decoration"),   //已购买的饰品

    // 拼图
    JIGSAW_BG("jigsaw_bg"),
    /**
     * Several paths do not match their constant names (JIGSAW_F maps to "jigsaw_frame",
     * JIGSAW_FREE to "collage_free"), so string matching must use the path, not name().
     */
    JIGSAW_F("jigsaw_frame"),
    JIGSAW_POSTER("jigsaw_poster"),
    JIGSAW_FREE("collage_free"),
    JIGSAW_SIMPLE("collage_simple"),
    JIGSAW_SIMPLE_3_4("collage_simple34"),
    JIGSAW_SIMPLE_1_1("collage_simple11"),
    JIGSAW_STICKER("jigsaw_sticker"),
    JIGSAW_JOINT("collage_joint"),
    JIGSAW_CLASSIC("collage_classic"),

    NB_MV("nb_mv"),
    NB_KTV("nb_ktv"),
    NB_NEWS("nb_news"),
    FRAME_N("frame_n"),
    FRAME_HV("frame_hv"),

    BUBBLE("bubble"), // 气泡
    MOSAIC("mosaic"),
    SCRAWL("scrawl"), // 手绘插画
    // 图片特效
    EFFECT_PORTRAIT("effect_portrait"),
    EFFECT_CLASSIC("effect_classic"),
    EFFECT_SCENE("effect_scene"), // 场景
    EFFECT_ART("effect_art"),

    // 妆容美化
    MAKEUP_FESTIVAL("makeup_festival"),
    MAKEUP_MOVIE("makeup_movie"),
    MAKEUP_CARTOON("makeup_cartoon"),
    MAKEUP_OTHERS("makeup_others"),

    RECENT("recent"),

    STATIC_MATERIAL("static_material"),     //饰品-贴图
    FILTER_MATERIAL("filter_material"),     //滤镜-滤镜
    GRAFFITI_MATERIAL("graffiti_material"), //DIY-涂鸦
    MAKEUP_MATERIAL("makeup_material"),     //妆容
    COLORFILTER_MATERIAL("colorfilter_material"),   //调色-调色
    WEBVIEW_MATERIAL("webview_material"),   //WebView
    BROWER_MATERIAL("brower_material"),   //Brower
    DOWNLOAD_MATERIAL("download_material"),   //Download Item
    PICEIDT_MATERIAL("piceidt_material"),
    DYNAMIC_MATERIAL("dynamic_material"),  //饰品-动态贴图
    LIVE_ENTER("live_enter"); //饰品-直播Item




    /**
     * Holds the declared string, e.g. "collage_simple34" for JIGSAW_SIMPLE_3_4.
     */
    private final String mPath;
    private int mFlag;

    private ProductType(String path) {
        mPath = path;
        // Runs once per constant during class initialization, so ProductTypeMap must be usable by
        // then; an exception here surfaces as ExceptionInInitializerError.
        mFlag = ProductTypeMap.getIdByName(path);
    }


    /**
     * True for exactly 14 constants; GRAFFITI_MATERIAL, ALL, RECOMMAND and PICKS return false.
     */
    public boolean isMaterialType() {
        return this.equals(STICKER) || this.equals(ACCESSORY)
                || this.equals(TEXT) || this.equals(HOT)
                || this.equals(STATIC_MATERIAL)
                || this.equals(DYNAMIC_MATERIAL)
                || this.equals(FILTER_MATERIAL)
                || this.equals(COLORFILTER_MATERIAL)
                || this.equals(DOWNLOAD_MATERIAL)
                || this.equals(PICEIDT_MATERIAL)
                || this.equals(BROWER_MATERIAL)
                || this.equals(WEBVIEW_MATERIAL)
                || this.equals(MAKEUP_MATERIAL)
                || this.equals(LIVE_ENTER);
    }

    /**
     * JIGSAW_F returns false here despite its "jigsaw_frame" path.
     */
    public boolean isFrameType() {
        return this.equals(FRAME_N) || this.equals(FRAME_HV);
    }

}
