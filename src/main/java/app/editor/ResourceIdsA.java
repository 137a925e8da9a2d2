package app.editor;

import com.selfie.beautycam.camera.makeup.R;

/**
 * Drawable ids; as compile-time constants they are copied into every caller.
 */
public final class ResourceIdsA {
    public static final int firstId 		= R.drawable.first_id;
    public static final int secondId 		= R.drawable.second_id;
}
