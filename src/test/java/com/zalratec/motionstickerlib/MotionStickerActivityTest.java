package com.zalratec.motionstickerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.AppPaths;
import app.editor.ClickDebouncer;
import app.editor.FilterPanel;
import app.editor.ItemViewHolder2;
import app.editor.MotionSticker;
import app.editor.PrefsManager;
import app.editor.StickerIcon;
import app.editor.StickerListAdapter;

import cn.garrilix.camera.CameraTestDevice;
import cn.garrilix.motu.Finger;
import cn.garrilix.motu.photowonder.ImageAdapterActivity;

import com.selfie.beautycam.camera.makeup.R;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.server.TestBackend;

/**
 * The motion-sticker camera as the app launches it, by finger: the shutter takes a picture, which
 * is saved as the camera's output and opened in the editor; the sticker button opens the sticker
 * list, whose stickers download and are worn, and close shuts it; each group bar of the filter
 * panel selects its group.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = {CameraTestDevice.JpegCamera.class, CameraTestDevice.BlankGpuImage.class},
        instrumentedPackages = {"jp.co.cyberagent.android.gpuimage"})
public class MotionStickerActivityTest {

    @Before
    public void setUp() {
        CameraTestDevice.setUp();
        // these singletons outlive the application Robolectric makes for each test
        ClickDebouncer.instance = null;
        MotionSticker.getInstance().context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void tapTakesAPictureThatOpensInTheEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File output = new File(AppPaths.getOutputDir(app), AppPaths.captureFileName);
        output.delete();
        MotionSticker.getInstance().launchFromCurrent(0, null);
        Intent launch = shadowOf(app).getNextStartedActivity();
        final MotionStickerActivity camera =
                Robolectric.buildActivity(MotionStickerActivity.class, launch).setup().get();
        CameraTestDevice.waitFor(() -> camera.cameraView.isPreviewReady());

        Finger.tap(camera.touchLayer);
        CameraTestDevice.waitFor(() -> shadowOf(camera).peekNextStartedActivity() != null);

        assertTrue(output.length() > 0);
        Intent next = shadowOf(camera).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ImageAdapterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Uri.fromFile(output), next.getData());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void eachGroupBarOfTheFilterPanelSelectsItsGroup() throws Exception {
        ActivityController<MotionStickerActivity> controller = openFromTheNotification();
        final MotionStickerActivity camera = controller.get();
        Finger.tap(camera.galleryButton);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // group numbers follow the bars from left to right, mirror 1 to gray 5; the panel starts
        // on the first mirror effect, so the bars are tapped from gray back to mirror
        FilterPanel panel = camera.filterPanel;
        View[] bars = {panel.mirrorFilter, panel.redFilter, panel.blueFilter, panel.yellowFilter, panel.grayFilter};
        ItemViewHolder2[] groups = {panel.mirrorBaseBar, panel.redBaseBar, panel.blueBaseBar, panel.yellowBaseBar, panel.grayBaseBar};
        for (int i = bars.length - 1; i >= 0; i--) {
            Finger.tap(bars[i]);
            assertEquals(i + 1, panel.selectedGroup);
            assertSame(groups[i], panel.selectedFilter);
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void aFilterDownloadedSinceTheLastOpeningJoinsThePanelWhenTheCameraOpensAgain() throws Exception {
        PrefsManager.instance = null;
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MsSharedPref", 0);
        prefs.edit().putString("filter_finish_seq", "0").commit();
        ActivityController<MotionStickerActivity> controller = openFromTheNotification();
        final MotionStickerActivity camera = controller.get();
        FilterPanel panel = camera.filterPanel;
        assertNull(panel.filterViews.get("lookup"));

        // the lookup filter (id 2) has downloaded; the notification opens the camera again
        prefs.edit().putString("filter_finish_seq", "0,2").commit();
        controller.newIntent(camera.getIntent());
        assertNotNull(panel.filterViews.get("lookup"));
        assertSame(panel.filterViews.get("lookup"), panel.filterContainer.getLinearLayout().getChildAt(0));
        controller.pause().stop().destroy();
    }

    @Test
    public void stickerPanelListsTheServerStickersATappedOneDownloadsAndIsWornAndCloseShutsThePanel() throws Exception {
        TestBackend backend = new TestBackend();
        try {
            MotionSticker.getInstance().launchFromCurrent(0, null);
            final MotionStickerActivity camera = Robolectric.buildActivity(MotionStickerActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            CameraTestDevice.waitFor(() -> camera.cameraView.isPreviewReady());
            Finger.tap(camera.recordButtonView);
            final StickerListAdapter list = camera.stickerPanel.adapter;
            final StickerIcon bunny = new StickerIcon("bunny", null, false);
            CameraTestDevice.waitFor(() -> list.items.contains(bunny));
            assertTrue(list.items.contains(new StickerIcon("crown", null, false)));

            RecyclerView grid = camera.findViewById(R.id.stickerList);
            shadowOf(Looper.getMainLooper()).idle();
            final StickerListAdapter.StickerViewHolder holder = (StickerListAdapter.StickerViewHolder)
                    grid.findViewHolderForAdapterPosition(list.items.indexOf(bunny));
            Finger.tap(holder.thumb);
            CameraTestDevice.waitFor(() -> holder.sticker.isDownloaded());
            Finger.tap(holder.thumb);
            assertEquals("bunny", camera.stickerId);
            assertEquals(2, holder.sticker.getResourcesInfo().subResources.get("ears").frameCount);

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Finger.tap(camera.recordButtonView);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(View.VISIBLE, grid.getVisibility());
            Finger.tap(camera.findViewById(R.id.closeButton));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(View.GONE, grid.getVisibility());
        } finally {
            backend.stop();
        }
    }

    /** The camera as its notification opens it, with its preview ready. */
    private static ActivityController<MotionStickerActivity> openFromTheNotification() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MotionStickerActivity.class)
                .putExtra("NotifySDK", "mkup");
        final ActivityController<MotionStickerActivity> controller =
                Robolectric.buildActivity(MotionStickerActivity.class, intent).setup();
        CameraTestDevice.waitFor(() -> controller.get().cameraView.isPreviewReady());
        return controller;
    }
}
