package cn.garrilix.motu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import cn.garrilix.motu.permission.PermissionBaseActivity;
import cn.garrilix.motu.permission.PermissionSettingDialog;
import cn.garrilix.motu.photowonder.MainActivity;
import cn.garrilix.motu.splash.SplashActivity;

import com.selfie.beautycam.camera.makeup.R;
import com.valvatec.checker.ui.ConsentActivity;
import com.valvatec.checker.ui.PrivacyDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.editor.ConsentPrefs;
import app.editor.GlobalConfig;

/**
 * Splash on a first start: the consent screen where the region asks for it, the wait, the
 * permission request, then home, whose welcome dialog Agree closes; a denial opens home with the permission dialog. Declining the
 * consent ends the start. Nothing moves on until the consent is given, also when it is given on
 * a rotated consent screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashFlowTest {

    @Before
    public void noConsentGivenYet() {
        // ConsentPrefs keeps its preferences in a static field, so a consent given in one case
        // would carry over to the next.
        ConsentPrefs.setPersonalizedEnabled(RuntimeEnvironment.getApplication(), false);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void firstStartAsksConsentThenGoesHomeWhereAgreeClosesTheWelcome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
        shadowOf(app).grantPermissions(PermissionBaseActivity.REQUIRED_PERMISSIONS);
        ActivityController<SplashActivity> splash = launchSplash();
        List<Activity> seen = new ArrayList<Activity>();
        MainActivity home = Launcher.runUntil(MainActivity.class, 10000, screen -> {
            seen.add(screen);
            if (screen instanceof ConsentActivity) {
                Finger.tap(screen.findViewById(R.id.btn_agree));
                // The splash comes back to the front once the consent screen closes.
                splash.pause().resume();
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
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void splashWaitsForConsentGivenAfterARotation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
        shadowOf(app).grantPermissions(PermissionBaseActivity.REQUIRED_PERMISSIONS);
        ActivityController<SplashActivity> splash = launchSplash();
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(ConsentActivity.class.getName(), asked.getComponent().getClassName());
        ActivityController<ConsentActivity> consent = Robolectric.buildActivity(ConsentActivity.class, asked).setup();
        // Well past the splash wait, nothing opens behind the consent screen.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertNull(shadowOf(app).getNextStartedActivity());

        RuntimeEnvironment.setQualifiers("+land");
        consent.configurationChange().visible();
        Finger.tap(consent.get().findViewById(R.id.btn_agree));
        assertTrue(consent.get().isFinishing());
        splash.pause().resume();

        MainActivity home = Launcher.runUntil(MainActivity.class, 10000, screen -> { });
        assertEquals("SplashActivity", home.getIntent().getStringExtra("from_page"));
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

    /**
     * Starts the launcher activity, the splash, and keeps its controller to bring it back to the
     * front as the system does when a screen above it closes.
     */
    private static ActivityController<SplashActivity> launchSplash() {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, start).setup();
    }
}
