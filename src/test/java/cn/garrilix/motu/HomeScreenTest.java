package cn.garrilix.motu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cn.garrilix.gpucamera.ActivityGPUCamera;
import cn.garrilix.motu.filterdetail.FilterRecDetailActivity;
import cn.garrilix.motu.imagepicker.ImagePickerActivity;
import cn.garrilix.motu.material.utils.MainRecAlarmBroadcastReceiver;
import cn.garrilix.motu.materialstore.ProductInformation;
import cn.garrilix.motu.permission.PermissionBaseActivity;
import cn.garrilix.motu.photowonder.MainActivity;
import cn.garrilix.motu.setting.SettingActivity;

import com.selfie.beautycam.camera.makeup.R;
import com.teldato.resstore.ui.StoreCenterDetailsActivity;
import com.zalratec.funface.SeTakePhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.editor.ClickThrottle;
import app.editor.ProductLoader;
import app.editor.ScreenSize;
import stubs.server.TestBackend;

/**
 * Each home entry opens its target through the launcher its code names: the picker for the
 * editor and recommend entries, the camera for makeup, the store for a sticker tile, the face-fun
 * camera for the video card, and the settings from the menu; the banner's pages open the
 * recommended hair dye, graffiti and filter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class HomeScreenTest {

    private Application app;

    @Test
    public void homeEntriesOpenTheirTargets() {
        app = RuntimeEnvironment.getApplication();
        ClickThrottle.instance = null;
        shadowOf(app).grantPermissions(PermissionBaseActivity.REQUIRED_PERMISSIONS);
        MainActivity home = (MainActivity) Launcher.start(new Intent(app, MainActivity.class));

        Intent picker = click(home.findViewById(R.id.editor_left));
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("from_main", picker.getStringExtra("is_from"));

        Intent camera = click(home.findViewById(R.id.makeup_center));
        assertEquals(ActivityGPUCamera.class.getName(), camera.getComponent().getClassName());
        assertEquals(2, camera.getIntExtra("extra_from", -1));

        Intent recommend = click(home.findViewById(R.id.collage_right));
        assertEquals("from_rec_detail", recommend.getStringExtra("is_from"));
        Bundle next = recommend.getBundleExtra("extr_nx_act_bndl");
        assertEquals(2, next.getInt("from_t"));

        Intent store = click(findWithTag(home.homeList, 4));
        assertEquals(StoreCenterDetailsActivity.class.getName(), store.getComponent().getClassName());

        Intent faceFun = click(home.findViewById(R.id.change_older_iv));
        assertEquals(SeTakePhotoActivity.class.getName(), faceFun.getComponent().getClassName());
        assertEquals("frm_chng_old", faceFun.getStringExtra("from_page"));

        home.findViewById(R.id.main_menu_btn).performClick();
        View menu = ShadowDialog.getLatestDialog().findViewById(R.id.menu_area);
        assertEquals("[Settings, Feedback, Test, About]", Launcher.visibleText(menu).toString());
        Intent settings = click(((ViewGroup) menu).getChildAt(0));
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void homeBannerOpensTheRecommendedHairDyeGraffitiAndFilterPages() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestBackend backend = new TestBackend();
        try {
            ScreenSize.screenWidth = 0; // read again on this screen
            shadowOf(app).grantPermissions(PermissionBaseActivity.REQUIRED_PERMISSIONS);
            // the recommendations' load, as the app's start asks for it
            app.sendBroadcast(new Intent(app, MainRecAlarmBroadcastReceiver.class).setAction("alarm_receiver"));
            TestBackend.waitFor(() -> ProductLoader.getInstance().getRecommendation(2) != null);
            MainActivity home = (MainActivity) Launcher.start(new Intent(app, MainActivity.class));
            View banner = home.bannerHolder.bannerPager;
            List<String> opened = new ArrayList<>();
            for (int page = 0; page < 3; page++) {
                Finger.tap(banner);
                Intent detail = shadowOf(app).getNextStartedActivity();
                assertEquals(FilterRecDetailActivity.class.getName(), detail.getComponent().getClassName());
                opened.add(((ProductInformation) detail.getSerializableExtra("rec_from_key")).mProductName);
                float[] centre = Finger.centre(banner);
                Finger.drag(banner.getRootView(), centre[0] + 400, centre[1], centre[0] - 400, centre[1], 10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            assertEquals(Arrays.asList("meifa", "graffiti", "camera"), opened);
        } finally {
            backend.stop();
        }
    }

    /**
     * Clicks view and returns the activity it started; waits out the double-click guard first.
     */
    private Intent click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue("nothing started", started != null);
        return started;
    }

    private static View findWithTag(ViewGroup list, Object tag) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (tag.equals(list.getChildAt(i).getTag())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no tile " + tag);
    }
}
