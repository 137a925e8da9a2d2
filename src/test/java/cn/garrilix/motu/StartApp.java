package cn.garrilix.motu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.editor.AppPrefs;
import app.editor.SplashConfig;

import cn.garrilix.motu.permission.PermissionBaseActivity;
import cn.garrilix.motu.photowonder.MainActivity;
import cn.garrilix.motu.photowonder.MainApplication;

import com.selfie.beautycam.camera.makeup.R;
import com.valvatec.checker.ui.ConsentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubs.server.TestBackend;

/**
 * The start command (README, "Start command"): starts the stand-in backend, then boots the
 * application and its launcher activity in Robolectric as a new user who grants the permissions,
 * lets it route on (consent where it is asked, the splash wait, the permission request) to the
 * home screen, and prints what the screen shows: the welcome dialog of a first start, then the
 * home screen once it is accepted, and the remote config the app got. Pictures of both go to
 * target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp", application = StartApp.WithBackend.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(PermissionBaseActivity.REQUIRED_PERMISSIONS);
            Activity launcher = Launcher.launch();
            System.out.println("Launcher activity: " + launcher.getClass().getName());
            MainActivity home = Launcher.runUntil(MainActivity.class, 10000, screen -> {
                System.out.println("Passing through: " + screen.getClass().getName());
                if (screen instanceof ConsentActivity) {
                    Finger.tap(screen.findViewById(R.id.btn_agree));
                }
            });
            Dialog welcome = ShadowDialog.getLatestDialog();
            if (welcome != null && welcome.isShowing()) {
                show("Welcome dialog", welcome.getWindow().getDecorView(), "welcome.png");
                Finger.tap(welcome.findViewById(R.id.welcome_btn_approve));
            }
            System.out.println("Welcome dialog showing: " + (welcome != null && welcome.isShowing()));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            show("Home screen (" + home.getClass().getName() + ")", home.getWindow().getDecorView(), "home.png");
            System.out.println("Remote config from the backend: " + (AppPrefs.getPrefs().contains("splash_show_time")
                    ? "splash wait " + SplashConfig.getShowTime() + " ms" : "none"));
        } finally {
            WithBackend.backend.stop();
        }
    }

    /**
     * The application the manifest names, with the stand-in backend started and made its backend
     * before its own start-up, which fetches the remote config, runs.
     */
    public static class WithBackend extends MainApplication {
        static TestBackend backend;

        @Override
        public void onCreate() {
            try {
                backend = new TestBackend(this);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    private static void show(String title, View view, String png) throws Exception {
        System.out.println("==== " + title + " ====");
        for (String text : Launcher.visibleText(view)) {
            System.out.println(text);
        }
        File dir = new File("target/start");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, png))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(picture: target/start/" + png + ")");
    }
}
