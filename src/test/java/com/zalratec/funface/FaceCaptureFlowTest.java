package com.zalratec.funface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import app.editor.AppContext;
import app.editor.ClickThrottle;

import cn.garrilix.motu.Finger;
import cn.garrilix.motu.imagepicker.ImagePickerActivity;
import cn.garrilix.motu.photowonder.MainActivity;

import com.selfie.beautycam.camera.makeup.R;
import com.zalratec.funface.dialog.ScanFailDialog;
import com.zalratec.funface.dialog.ScanRetainDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 1 of the face fun, by finger: capture's album leads to framing, the framed (and rotated)
 * snapshot to the scan, and the scan (whose face SDK licence never passes) ends in the scan-fail
 * dialog, back to capture; capture's close, framing's back and scan's close each leave or ask.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FaceCaptureFlowTest {
    private Application app;

    @Before
    public void setUp() {
        ClickThrottle.instance = null;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** A portrait JPEG photo in the app's cache. */
    public static Uri photo(Application app, String name) throws Exception {
        return photo(app, name, 480, 800);
    }

    /** A JPEG photo of the given size in the app's cache. */
    public static Uri photo(Application app, String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 150, 120));
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    @Test
    public void agingEntryOpensCaptureWhoseAlbumLeadsToFramingAndCloseGoesHome() throws Exception {
        AppContext.startAging(app, null);
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals("frm_chng_old", launch.getStringExtra("from_page"));
        SeTakePhotoActivity take = Robolectric.buildActivity(SeTakePhotoActivity.class, launch).setup().get();

        Finger.tap(take.albumButton);

        Intent pick = shadowOf(take).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), pick.getComponent().getClassName());
        Bundle next = pick.getBundleExtra("extr_nx_act_bndl");
        assertEquals(SeEditorPhotoActivity.class.getName(), next.getString("extr_nx_act_cls_nm"));
        assertEquals("from_page", next.getString("ext_tar_key"));
        assertEquals("frm_chng_old", next.getString("ext_tar_value"));

        ClickThrottle.instance = null;
        Finger.tap(take.closeButton);

        assertTrue(take.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(take).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void framingRotatesAndDoneSnapshotsTheFramedPhotoForTheScanAndBackLeaves() throws Exception {
        Intent intent = new Intent(app, SeEditorPhotoActivity.class).setData(photo(app, "framing.jpg"))
                .putExtra("from_page", "home");
        final SeEditorPhotoActivity editor = Robolectric.buildActivity(SeEditorPhotoActivity.class, intent).setup().get();
        final android.widget.ImageView image = editor.findViewById(R.id.SE_PINCHIMAGEVIEW);
        waitFor(() -> image.getDrawable() != null);

        android.graphics.drawable.Drawable loaded = image.getDrawable();
        Finger.tap(editor.findViewById(R.id.OLDAGE_BTN_HOME));
        assertNotSame(loaded, image.getDrawable());
        ClickThrottle.instance = null;
        Finger.tap(editor.findViewById(R.id.DONE_BTN));

        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(SeScanPhotoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new File(next.getData().getPath()).length() > 0);
        assertTrue(editor.isFinishing());

        ClickThrottle.instance = null;
        SeEditorPhotoActivity other = Robolectric.buildActivity(SeEditorPhotoActivity.class, intent).setup().get();
        Finger.tap(other.findViewById(R.id.OLDAGE_BTN_BACK));
        assertTrue(other.isFinishing());
    }

    @Test
    public void scanWithoutFaceLicenceShowsScanFailAndReturnsToCapture() throws Exception {
        // The photo (framing's screen-sized snapshot) arrives only once the page is laid out, as
        // a real decode takes longer than the layout: the scan crops at the face frame's place on
        // the screen.
        final CountDownLatch laidOut = new CountDownLatch(1);
        Uri uri = photoReadAfter(laidOut, "scan.jpg", 1080, 1920);
        Intent intent = new Intent(app, SeScanPhotoActivity.class).setData(uri).putExtra("from_page", "home");
        final SeScanPhotoActivity scan = Robolectric.buildActivity(SeScanPhotoActivity.class, intent).setup().get();
        Finger.tap(scan.findViewById(R.id.scanCloseButton));
        Dialog retain = ShadowDialog.getLatestDialog();
        assertTrue(retain instanceof ScanRetainDialog && retain.isShowing());
        Finger.tap(retain.findViewById(R.id.scanRetainCancel));
        assertFalse(retain.isShowing());
        laidOut.countDown();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ScanFailDialog);
        ScanFailDialog dialog = (ScanFailDialog) ShadowDialog.getLatestDialog();
        // The detector finds no face, so the reason is "scot" or, offline, "no_net"; not the
        // missing photo ("no_img").
        assertNotEquals("no_img", dialog.reason);

        Finger.tap(dialog.findViewById(R.id.scanFailConfirm));

        Intent next = shadowOf(scan).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SeTakePhotoActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void scanOfAFramedPhotoShorterThanTheScreenCropsTheFaceInsideIt() throws Exception {
        // Framing's snapshot is as tall as its picture view, which is shorter than the window
        // the face frame is placed in.
        final CountDownLatch laidOut = new CountDownLatch(1);
        Uri uri = photoReadAfter(laidOut, "short.jpg", 1080, 1200);
        Intent intent = new Intent(app, SeScanPhotoActivity.class).setData(uri).putExtra("from_page", "home");
        Robolectric.buildActivity(SeScanPhotoActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        laidOut.countDown();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ScanFailDialog);
        // Only the face detector (no licence here) fails, not the crop ("no_img").
        assertNotEquals("no_img", ((ScanFailDialog) ShadowDialog.getLatestDialog()).reason);
    }

    /** A content uri to a w x h photo whose reads wait until the latch opens. */
    private Uri photoReadAfter(final CountDownLatch opened, String name, int w, int h) throws Exception {
        final byte[] jpeg = Files.readAllBytes(new File(photo(app, name, w, h).getPath()).toPath());
        Uri uri = Uri.parse("content://face.test/" + name);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new FilterInputStream(new ByteArrayInputStream(jpeg)) {
            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                try {
                    opened.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                return super.read(buffer, offset, length);
            }
        });
        return uri;
    }
}
