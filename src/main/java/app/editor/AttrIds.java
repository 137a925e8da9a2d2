package app.editor;

/**
 * Attribute resource ids.
 */
public final class AttrIds {
    /**
     * These are plain literals, so they must equal the ids generated for these attributes.
     */
    public static final int arrowPosition = 2130771991;
    public static final int arrowColor = 2130771992;
    public static final int closeDrawable = 2130771999;
}
