/*
 * Clears or tests the shared static FaceBeauty.sharedReady reference; any non-null value counts as
 * set.
 */
package app.editor;

public class SharedStateHelper {
    public static void clear() {
        FaceBeauty.sharedReady = null;
    }


    public static boolean isSet() {
        return FaceBeauty.sharedReady != null;
    }
}
