package app.editor;

import com.selfie.beautycam.camera.makeup.R;

/**
 * View ids of the remote view, copied into callers as compile-time constants.
 */
public final class RemoteViewIds {
    public static final int button      = R.id.button;
    public static final int container     = R.id.container;
    public static final int icon        = R.id.icon;
    public static final int text       = R.id.text;
}
