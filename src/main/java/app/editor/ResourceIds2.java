package app.editor;

/**
 * These are literal layout IDs, not R references, so resource changes do not update them.
 */
public final class ResourceIds2 {
    public static final int layoutFirst = 2131493053;
    public static final int activityMotionSticker = 2131493057;
    public static final int layoutThird = 2131493058;
}
