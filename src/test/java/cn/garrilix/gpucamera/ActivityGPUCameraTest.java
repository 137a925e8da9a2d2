package cn.garrilix.gpucamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import app.editor.FilterDlConfig;
import app.editor.FilterGroup;

import cn.garrilix.camera.CameraTestDevice;
import cn.garrilix.lib.Directories;
import cn.garrilix.motu.photowonder.ImageAdapterActivity;
import cn.garrilix.motu.photowonder.MainActivity;

import com.selfie.beautycam.camera.makeup.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The filter camera on a device with two cameras: without the camera permission it hands over to
 * the home screen; with it, a shot with the capture button writes the camera's JPEG and the
 * filtered picture, and the picture opens in the editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraTestDevice.JpegCamera.class, CameraTestDevice.BlankGpuImage.class},
        instrumentedPackages = {"jp.co.cyberagent.android.gpuimage"})
public class ActivityGPUCameraTest {

    @Before
    public void setUp() {
        CameraTestDevice.setUp();
    }

    @Test
    public void withoutCameraPermissionTheHomeScreenAsksForIt() {
        ActivityGPUCamera camera =
                Robolectric.buildActivity(ActivityGPUCamera.class, new Intent()).create().get();

        assertTrue(camera.isFinishing());
        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void captureWritesThePictureAndOpensTheEditor() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File original = new File(Directories.getTempPath(), "camera_original");
        original.delete();
        ActivityController<ActivityGPUCamera> controller =
                Robolectric.buildActivity(ActivityGPUCamera.class, new Intent()).setup();
        final ActivityGPUCamera camera = controller.get();
        CameraTestDevice.waitFor(() -> camera.captureButton.isEnabled());

        camera.findViewById(R.id.ibtn_capture).performClick();
        CameraTestDevice.waitFor(() -> shadowOf(camera).peekNextStartedActivity() != null);

        assertTrue(original.length() > 0);
        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals(ImageAdapterActivity.class.getName(), next.getComponent().getClassName());
        File picture = new File(next.getData().getPath());
        assertTrue(picture.length() > 0);
        assertNotNull(BitmapFactory.decodeFile(picture.getPath()));
        // the shot keeps the name it is saved under, and its camera model is written there
        ExifInterface exif = new ExifInterface(Directories.getTempPath() + "PhotoEditorCamera.jpg");
        assertEquals(Build.MODEL, exif.getAttribute(ExifInterface.TAG_MODEL));
    }

    @Test
    public void theColourPanelOpensOnTheColourGroupWithADownloadedFilter() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        FilterDlConfig.setFilterFinishSeq("0");
        Intent intent = new Intent().putExtra("extra_from", 10);
        final ActivityGPUCamera camera =
                Robolectric.buildActivity(ActivityGPUCamera.class, intent).setup().get();
        CameraTestDevice.waitFor(() -> camera.captureButton.isEnabled());

        assertTrue(camera.filterManager.isColorPanelShown());
        assertTrue(camera.filterManager.currentFilter instanceof FilterGroup);
        FilterDlConfig.setFilterFinishSeq("");
    }

    @Test
    public void timerCountsThreeTwoOneThenShootsAndOpensTheEditor() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        final ActivityGPUCamera camera =
                Robolectric.buildActivity(ActivityGPUCamera.class, new Intent()).setup().get();
        CameraTestDevice.waitFor(() -> camera.captureButton.isEnabled());

        // Animation frames follow the looper clock rather than move it on, so each second's
        // number stays on screen for that second.
        ShadowChoreographer.setPaused(true);
        camera.findViewById(R.id.ibtn_countdown).performClick();
        // Past the double-click guard's 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        camera.findViewById(R.id.ibtn_capture).performClick();
        final List<Integer> shown = new ArrayList<>();
        CameraTestDevice.waitFor(() -> {
            Drawable number = camera.countdownImage == null ? null
                    : camera.countdownImage.getDrawable();
            int id = number == null ? 0 : shadowOf(number).getCreatedFromResId();
            if (id != 0 && (shown.isEmpty() || shown.get(shown.size() - 1) != id)) {
                shown.add(id);
            }
            return shadowOf(camera).peekNextStartedActivity() != null;
        });

        assertEquals(Arrays.asList(R.drawable.img_countdown_three, R.drawable.img_countdown_two,
                R.drawable.img_countdown_one), shown);
        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals(ImageAdapterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new File(next.getData().getPath()).length() > 0);
    }

    @Test
    public void captureFromTheDeepLinkOpensTheMakeupEditor() throws Exception {
        final ActivityGPUCamera camera = openFromTheDeepLink();

        camera.findViewById(R.id.ibtn_capture).performClick();
        CameraTestDevice.waitFor(() -> shadowOf(camera).peekNextStartedActivity() != null);

        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals(cn.fenlavo.motu.photowonder.ImageAdapterActivity.class.getName(),
                next.getComponent().getClassName());
        assertTrue(new File(next.getData().getPath()).length() > 0);
    }

    @Test
    public void backFromTheDeepLinkClosesTheFilterMenuAndTheCameraStays() throws Exception {
        final ActivityGPUCamera camera = openFromTheDeepLink();
        camera.findViewById(R.id.ibtn_filtermenu_retract).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.filterManager.isMenuShown());

        camera.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(camera.filterManager.isMenuShown());
        assertFalse(camera.isFinishing());
    }

    @Test
    public void backAfterATimerShotLeavesTheCamera() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        final ActivityGPUCamera camera =
                Robolectric.buildActivity(ActivityGPUCamera.class, new Intent()).setup().get();
        CameraTestDevice.waitFor(() -> camera.captureButton.isEnabled());
        camera.findViewById(R.id.ibtn_countdown).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        camera.findViewById(R.id.ibtn_capture).performClick();
        CameraTestDevice.waitFor(() -> shadowOf(camera).peekNextStartedActivity() != null);

        camera.onBackPressed();

        assertTrue(camera.isFinishing());
    }

    @Test
    public void filterStripAndColourPanelShownAgainWithoutSlidingSitInPlace() throws Exception {
        final ActivityGPUCamera camera = openFromTheDeepLink();
        camera.findViewById(R.id.ibtn_filtermenu_retract).performClick();
        camera.colorFilterPanel.show(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Back slides the colour panel out, then the filter strip.
        camera.onBackPressed();
        camera.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(camera.filterManager.isMenuShown());

        camera.filterContainer.show(false);
        camera.colorFilterPanel.show(false);

        assertEquals(0f, camera.filterContainer.getTranslationY(), 0f);
        assertEquals(0f, camera.colorFilterPanel.getTranslationY(), 0f);
    }

    @Test
    public void colourPanelOpenedAgainWhileSlidingOutStaysShown() throws Exception {
        final ActivityGPUCamera camera = openFromTheDeepLink();
        camera.findViewById(R.id.ibtn_filtermenu_retract).performClick();
        camera.colorFilterPanel.show(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Back starts the slide-out, and the panel is opened again before it ends.
        camera.onBackPressed();
        camera.colorFilterPanel.show(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(camera.filterManager.isColorPanelShown());
    }

    /** The camera as the deep link opens it, with its permissions granted and capture ready. */
    private static ActivityGPUCamera openFromTheDeepLink() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "LifieCamera://com.selfie.beautycam.camera.makeup/cn.garrilix.gpucamera.ActivityGPUCamera"));
        final ActivityGPUCamera camera =
                Robolectric.buildActivity(ActivityGPUCamera.class, link).setup().get();
        CameraTestDevice.waitFor(() -> camera.captureButton.isEnabled());
        return camera;
    }
}
