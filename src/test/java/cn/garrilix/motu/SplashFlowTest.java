package cn.garrilix.motu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import cn.garrilix.motu.permission.PermissionBaseActivity;
import cn.garrilix.motu.permission.PermissionSettingDialog;
import cn.garrilix.motu.photowonder.MainActivity;

import com.selfie.beautycam.camera.makeup.R;
import com.valvatec.checker.ui.ConsentActivity;
import com.valvatec.checker.ui.PrivacyDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.editor.ConsentPrefs;
import app.editor.GlobalConfig;

/**
 * Splash on a first start: the consent screen where the region asks for it, the wait, the
 * permission request, then home, whose welcome dialog Agree closes; a denial opens home with the permission dialog. Declining the
 * consent ends the start.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashFlowTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void firstStartAsksConsentThenGoesHomeWhereAgreeClosesTheWelcome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
        shadowOf(app).grantPermissions(PermissionBaseActivity.REQUIRED_PERMISSIONS);
        Launcher.launch();
        List<Activity> seen = new ArrayList<Activity>();
        MainActivity home = Launcher.runUntil(MainActivity.class, 10000, screen -> {
            seen.add(screen);
            if (screen instanceof ConsentActivity) {
                Finger.tap(screen.findViewById(R.id.btn_agree));
            }
        });
        assertTrue(seen.get(0) instanceof ConsentActivity);
        assertTrue(ConsentPrefs.isPersonalizedEnabled(app));
        assertEquals("SplashActivity", home.getIntent().getStringExtra("from_page"));
        Dialog welcome = home.concealDialog;
        assertTrue(welcome.isShowing());

        Finger.tap(welcome.findViewById(R.id.welcome_btn_approve));

        assertFalse(welcome.isShowing());
        assertTrue(GlobalConfig.getInstance(app).isConcealConfirmed());
    }

    @Test
    public void consentTermsLinkOpensThePolicyAndDeclineEndsTheStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("fr");
        Activity splash = Launcher.launch();
        ConsentActivity consent = Launcher.runUntil(ConsentActivity.class, 1000, screen -> { });
        consent.findViewById(R.id.tv_terms).performClick();
        Intent terms = shadowOf(consent).getNextStartedActivity();
        assertEquals(PrivacyDetailActivity.class.getName(), terms.getComponent().getClassName());
        assertTrue(terms.getStringExtra("pri_url").startsWith("http"));
        consent.onBackPressed();
        assertTrue(splash.isFinishing());
        assertFalse(ConsentPrefs.isPersonalizedEnabled(app));
    }

    @Test
    public void deniedPermissionsOpenHomeWithTheSettingsDialog() throws Exception {
        PermissionBaseActivity splash = (PermissionBaseActivity) Launcher.launch();
        for (int i = 0; i < 50 && shadowOf(splash).getLastRequestedPermission() == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        String[] permissions = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[permissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, permissions, results);
        MainActivity home = Launcher.runUntil(MainActivity.class, 1000, screen -> { });
        assertTrue(splash.isFinishing());
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof PermissionSettingDialog) {
                dialog = shown;
            }
        }
        assertEquals(home.getString(R.string.permission_dialog_desp_camera_storage),
                ((TextView) dialog.findViewById(R.id.permission_dialog_content)).getText().toString());
        assertFalse(home.isFinishing());
    }
}
