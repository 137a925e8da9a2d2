package cn.garrilix.camera;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;

import cn.garrilix.lib.utils.CounterDoubleClick;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The device the camera tests run on: a back and a front camera that deliver a real JPEG when a
 * picture is taken, external storage mounted with free space, and a GPU whose offscreen rendering
 * (GPUImage's still filter) draws nothing, so a filtered still comes back blank at the input's size.
 * OpenGL ES 2 is reported on every run (stubs.gpu.HostGpu).
 */
public final class CameraTestDevice {
    private static final int SHOT_WIDTH = 64;
    private static final int SHOT_HEIGHT = 48;

    private CameraTestDevice() {
    }

    /**
     * Registers the two cameras and mounted external storage with free space, and
     * resets the camera's double-click guard.
     */
    public static void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        // The double-click guard clears itself with a message on the main looper, which
        // Robolectric drops between tests: each test starts with a fresh guard.
        try {
            Field guard = CounterDoubleClick.class.getDeclaredField("mInstance");
            guard.setAccessible(true);
            guard.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A small red JPEG, as the camera's sensor delivers it. */
    public static byte[] jpeg() {
        Bitmap bitmap = Bitmap.createBitmap(SHOT_WIDTH, SHOT_HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Runs the main looper, 20 ms of its clock at a time, until the condition holds, letting
     * background threads work in between.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A camera whose shots are real JPEG data. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @RealObject
        public Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpeg) {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(jpeg(), camera);
            }
        }
    }

    /** GPUImage's offscreen render: the GPU draws nothing, so the result is blank. */
    @Implements(GPUImage.class)
    public static class BlankGpuImage {
        @Implementation
        public Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
            return Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
        }
    }
}
