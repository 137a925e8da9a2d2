package app.editor;

/**
 * Attribute resource ids.
 */
public final class AttrIds {
    /**
     * These are plain literals, so they must equal the ids generated for these attributes.
     */
    public static final int enterAnim = 2130771991;
    public static final int exitAnim = 2130771992;
    public static final int countdownAnim = 2130771999;
}
