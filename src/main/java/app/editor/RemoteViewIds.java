package app.editor;

/**
 * Consecutive int literals, copied into callers as compile-time constants.
 */
public final class RemoteViewIds {
    public static final int button      = 0x7f09012c;
    public static final int container     = 0x7f09012d;
    public static final int icon        = 0x7f09012e;
    public static final int text       = 0x7f09012f;
}
