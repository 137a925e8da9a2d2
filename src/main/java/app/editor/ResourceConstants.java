package app.editor;

import com.selfie.beautycam.camera.makeup.R;

/**
 * Holds the remote view's layout id, assigned once in the static initializer.
 */
public final class ResourceConstants {
    public static final int remoteViewLayout;

    static {
        remoteViewLayout = R.layout.remote_view;
    }
}
