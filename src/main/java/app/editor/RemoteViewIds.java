package app.editor;

/**
 * Consecutive int literals, copied into callers as compile-time constants.
 */
public final class RemoteViewIds {
    public static final int firstId      = 0x7f09012c;
    public static final int secondId     = 0x7f09012d;
    public static final int thirdId        = 0x7f09012e;
    public static final int fourthId       = 0x7f09012f;
}
