package cn.garrilix.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import cn.garrilix.lib.CameraUtils;
import cn.garrilix.lib.Directories;

import com.selfie.beautycam.camera.makeup.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Calibrating the back camera: confirm the start, turn the preview once and keep it, shoot,
 * pick the copy turned by a quarter; both rotations are saved for the back camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraTestDevice.JpegCamera.class, CameraTestDevice.BlankGpuImage.class},
        instrumentedPackages = {"jp.co.cyberagent.android.gpuimage"})
public class CameraCorrectActivityTest {

    @Before
    public void setUp() {
        CameraTestDevice.setUp();
    }

    @Test
    public void calibrationSavesPreviewAndPictureRotation() throws Exception {
        File shot = new File(Directories.getTempPath(), "camera_correct");
        shot.delete();
        Intent intent = new Intent().putExtra("front", false);
        final CameraCorrectActivity activity =
                Robolectric.buildActivity(CameraCorrectActivity.class, intent).setup().get();
        int previewRotation = activity.previewRotation;

        click(R.id.custom_dialog_enter_text_view);            // start
        clickRadio(1);                                        // turn the preview
        clickRadio(0);                                        // it is upright now
        click(R.id.custom_dialog_enter_text_view);            // shoot
        CameraTestDevice.waitFor(() -> activity.bitmap != null);
        click(R.id.select_up_right_image);                    // the copy turned by 90
        click(R.id.btn_highlight);                            // done

        assertTrue(shot.length() > 0);
        assertEquals((previewRotation + 90) % 360,
                CameraUtils.getPreviewRotation(RuntimeEnvironment.getApplication(), false));
        assertEquals(1, CameraUtils.getSavedPictureRotation(RuntimeEnvironment.getApplication(), false));
        assertTrue(activity.isFinishing());
    }

    private static void click(int id) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void clickRadio(int option) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.RadioGroup group = dialog.findViewById(R.id.radio_selector_group);
        group.getChildAt(option).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
