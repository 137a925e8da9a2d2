package app.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * <p>
 * Load resource bitmap via the resid.<br/>
 * 当传递某个 resid 而尝试获取 resource 指定的 bitmap 时可以使用此方法。
 * </p>
 */
public class ResourceBitmapLoader {
    /**
     * 获取 resid 的 bitmap
     *
     * @param resId the resid fo resource bitmap
     * @return Bitmap
     */
    public static Bitmap decodeResource(int resId) {
        // Uses ConfigSaver's resources. BitmapFactory returns null when the resource cannot be
        // decoded.
        return BitmapFactory.decodeResource(ConfigSaver.getContext().getResources(), resId);
    }
}
