package stubs.gpu;

import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Stand-in for the phone's GPU in the host (Robolectric draws no OpenGL), registered for every
 * run in robolectric.properties: the device reports OpenGL ES 2 as a phone does, and GPUImage's
 * offscreen render hands back a new bitmap of the same pixels, its filter not drawn.
 */
public final class HostGpu {

    private HostGpu() {
    }

    /**
     * GPUImage's offscreen render (a GL pixel buffer): a new bitmap, unfiltered, as the pixel
     * buffer's read-back is; the input is freed when the caller asks for it (recycle).
     */
    @Implements(GPUImage.class)
    public static class OffscreenRender {
        @Implementation
        public Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
            Bitmap rendered = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            if (recycle) {
                bitmap.recycle();
            }
            return rendered;
        }
    }

    /** The device's configuration: OpenGL ES 2, unless a test sets its own. */
    @Implements(ActivityManager.class)
    public static class GlEs2Device extends ShadowActivityManager {
        @Implementation
        @Override
        protected ConfigurationInfo getDeviceConfigurationInfo() {
            ConfigurationInfo info = super.getDeviceConfigurationInfo();
            if (info.reqGlEsVersion == 0) {
                info.reqGlEsVersion = 0x20000;
            }
            return info;
        }
    }
}
