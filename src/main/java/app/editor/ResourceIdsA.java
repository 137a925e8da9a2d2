package app.editor;

/**
 * Plain int literals; as compile-time constants they are copied into every caller.
 */
public final class ResourceIdsA {
    public static final int firstId 		= 0x7f08014c;
    public static final int secondId 		= 0x7f08039c;
}
