package app.editor;

public final class ResIds {
    public static final int previewTopMargin;
    public static final int fullScreenBottomOffset;
    public static final int itemMargin;
    public static final int bottomPanelHeight;

    static {
        // Fixed resource ids. They are valid only while the generated resource table keeps these
        // same values.
        bottomPanelHeight = 2131165529;
        itemMargin = 2131165533;
        fullScreenBottomOffset = 2131165534;
        previewTopMargin = 2131165535;
    }
}
