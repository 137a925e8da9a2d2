/*
 * Lists the material categories. Each one has a path string, which other classes append to to
 * build directories such as "bubble_img/", and a flag id that ProductTypeRegistry.idOfName returns
 * for that string. isFrame and isEffect group related constants, and ImageFilters keeps step data
 * only for effect types.
 */
package cn.fenlavo.motu.material.utils;

import app.editor.ProductTypeRegistry;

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
    RECENT("recent");

    private final String mPath;
    private int mFlag;

    private ProductType(String s) {
        mPath = s;
        // Runs once per constant during enum class initialization, so the registry is consulted as
        // soon as ProductType is first used.
        mFlag = ProductTypeRegistry.idOfName(s);
    }

    public String getPath() {
        return mPath;
    }


    public boolean isFrame() {
        return this.equals(FRAME_N) || this.equals(FRAME_HV);
    }

    /**
     * True for exactly the four EFFECT_* constants.
     */
    public boolean isEffect() {
        return this.equals(EFFECT_PORTRAIT) || this.equals(EFFECT_ART) || this.equals(EFFECT_CLASSIC)
                || this.equals(EFFECT_SCENE);
    }

}
