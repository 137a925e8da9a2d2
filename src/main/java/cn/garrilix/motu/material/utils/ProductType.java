/*
 * Enumerates the material categories, each keyed by a path string. At construction each constant
 * also looks up a product ID for its path through ProductCatalog and keeps it in a private field,
 * and isEffectType groups the four effect categories.
 */
package cn.garrilix.motu.material.utils;

import app.editor.ProductCatalog;

public enum ProductType {
    RECOMMAND("recommand"),
    PICKS("picks"),
    ALL("all"),
    STICKER("sticker"),
    ACCESSORY("accessory"),
    TEXT("text"),
    HOT("hot"),
    PURCHASED_DECORATION("purchased_decoration"),

    JIGSAW_BG("jigsaw_bg"),
    JIGSAW_F("jigsaw_frame"),
    JIGSAW_POSTER("jigsaw_poster"),

    JIGSAW_FREE("collage_free"),
    JIGSAW_SIMPLE("collage_simple"),
    /**
     * Built from the constant declared just above, so this path is the collage_simple path with
     * "34" appended; JIGSAW_SIMPLE must stay declared before both derived constants.
     */
    JIGSAW_SIMPLE_3_4(JIGSAW_SIMPLE.getPath() + "34"),
    JIGSAW_SIMPLE_1_1(JIGSAW_SIMPLE.getPath() + "11"),
    JIGSAW_STICKER("jigsaw_sticker"),
    JIGSAW_JOINT("collage_joint"),
    JIGSAW_CLASSIC("collage_classic"),

    NB_MV("nb_mv"),
    NB_KTV("nb_ktv"),
    NB_NEWS("nb_news"),
    FRAME_N("frame_n"),
    FRAME_HV("frame_hv"),
    
    BUBBLE("bubble"),
    MOSAIC("mosaic"),
    SCRAWL("scrawl"),

    EFFECT_PORTRAIT("effect_portrait"),
    EFFECT_CLASSIC("effect_classic"),
    EFFECT_SCENE("effect_scene"),
    EFFECT_ART("effect_art"),

    MAKEUP_FESTIVAL("makeup_festival"),
    MAKEUP_MOVIE("makeup_movie"),
    MAKEUP_CARTOON("makeup_cartoon"),
    MAKEUP_OTHERS("makeup_others"),

    RECENT("recent"),

    // 去除笔
    REMOVER_PEN("remover_pen"),
    WATER_REFLEX("water_reflex");

    private final String mPath;
    private int mFlag;

    /**
     * Runs once per constant during enum class initialisation, so ProductCatalog.getProductId is
     * called for every path the first time ProductType is used.
     */
    ProductType(String path) {
        mPath = path;
        mFlag = ProductCatalog.getProductId(path);
    }

    public String getPath() {
        return mPath;
    }
    
    /**
     * True only for the four EFFECT_* constants; makeup, collage and all other categories give
     * false.
     */
    public boolean isEffectType() {
        return this.equals(EFFECT_PORTRAIT) || this
                .equals(EFFECT_ART) ||this
                .equals(EFFECT_CLASSIC) ||this
                .equals(EFFECT_SCENE);
    }
}
