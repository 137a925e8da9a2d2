package app.editor;

public final class ResIds {
    public static final int itemSpacingLarge;
    public static final int itemSpacingSmall;
    public static final int itemMargin;
    public static final int itemPadding;

    static {
        // Fixed resource ids. They are valid only while the generated resource table keeps these
        // same values.
        itemPadding = 2131165529;
        itemMargin = 2131165533;
        itemSpacingSmall = 2131165534;
        itemSpacingLarge = 2131165535;
    }
}
