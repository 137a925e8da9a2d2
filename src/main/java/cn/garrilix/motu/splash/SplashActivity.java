/*
 * Runs the launch flow. On a first run where ToolFactory reports no support, a privacy prompt
 * comes first; accepting it shows the splash, and declining it finishes the activity. Once the
 * splash is shown, the next onResume starts a worker HandlerThread that runs initRunnable. That
 * runnable flushes pending stats, sets initDone, and posts homeRunnable after the SplashConfig
 * show time, unless the activity is paused. onPause and onResume cancel and re-post homeRunnable,
 * and video completion or error also leads to requestPermissionsAndGoHome after 300 ms. That
 * method either routes to /main/home or opens MainActivity with the denied permissions.
 */
package cn.garrilix.motu.splash;

import android.annotation.TargetApi;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import cn.garrilix.motu.permission.PermissionBaseActivity;
import cn.garrilix.motu.photowonder.MainActivity;
import cn.garrilix.motu.photowonder.MainApplication;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.selfie.beautycam.camera.makeup.R;
import com.video.cache.playervideocache.SurfaceVideoView;

import app.editor.AppPrefs;
import app.editor.EffectTool2;
import app.editor.ProductLoader;
import app.editor.SplashConfig;
import app.editor.StatsReporter;
import app.editor.ToolFactory;

import org.json.JSONException;
import org.json.JSONObject;
import com.alibaba.android.arouter.launcher.ARouter;

@Route(path = "/main/splash")
public class SplashActivity extends PermissionBaseActivity implements SurfaceVideoView.PlayStateListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener{

    /**
     * Created during construction on the main thread, so it posts to the main looper; homeRunnable
     * runs on the main thread even when initRunnable posts it from the worker.
     */
    public Handler handler = new Handler();
    /**
     * True from onPause until the end of the next onResume; initRunnable and onResume read it to
     * decide whether to post the home step.
     */
    public boolean paused;
    public boolean initStarted;
    /**
     * Set on the worker thread by initRunnable once pending stats are flushed.
     */
    public boolean initDone;
    /**
     * Set by showSplashView; onResume does not start init until this is true.
     */
    public boolean splashShown;

    public HandlerThread workThread;
    public Handler workHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The privacy prompt appears only on a first run where the tool reports no support; in
        // every other case the splash is shown at once.
        if (AppPrefs.isFirstRun() && !ToolFactory.isSupported(this)) {
            EffectTool2 tool = ToolFactory.createEffectTool(this);
            tool.setPrivacyCheck(true);
            tool.setPrivacyUrl("http://privacy.example/policy/privacy-policy.htm");
            tool.setToggleCallback(
                new ToolFactory.ToggleCallback() {
                    @Override
                    public void onToggled(boolean open) {
                        if (open) {
                            showSplashView();
                        } else {
                            finish();
                        }
                    }
                });
        } else {
            showSplashView();
        }
    }

    /**
     * Back is ignored, so the splash stays until routing or the privacy callback finishes it.
     */
    @Override
    public void onBackPressed() {
        //啥也不做
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Quitting the looper ends the worker thread; if init never started, workThread is null
        // and there is nothing to quit.
        if (null != workThread) {
            workThread.quit();
        }
        workThread = null;
        workHandler = null;
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Goes to the permission and home step 300 ms after playback ends, without checking
        // initDone.
        MainApplication.postMainDelayed(new Runnable() {
            @Override
            public void run() {
                requestPermissionsAndGoHome();
            }
        }, 300 );
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returning false reports the info event as not handled.
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // On a playback error the static icon is shown, the same 300 ms home step is scheduled,
        // and the failure is reported under location "splash".
        findViewById(R.id.splash_icon_iv).setVisibility(View.VISIBLE);
        MainApplication.postMainDelayed(new Runnable() {
            @Override
            public void run() {
                requestPermissionsAndGoHome();
            }
        }, 300);
        reportVideoError(what, "splash");
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // Before init finishes, no home callback has been posted yet, and initRunnable checks
        // paused itself instead.
        if(initDone) {
            handler.removeCallbacks(homeRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // initStarted ensures the worker thread is created once per activity instance, however
        // often onResume runs. Init waits until the splash shows, after any privacy prompt.
        if (!initStarted && splashShown) {
            // Set before posting, so a second onResume that arrives before the post runs cannot
            // create another worker thread.
            initStarted = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //在后台线程执行初始化任务
                    workThread = new HandlerThread("app_initer", 1);
                    workThread.start();
                    // getLooper waits until the thread is running, so start() has to come first.
                    workHandler = new Handler(workThread.getLooper());
                    workHandler.post(initRunnable);
                }
            });
        }

        // Re-posts the home step that onPause removed. For example, if init finishes while paused,
        // initRunnable skips posting, and this resume posts it instead.
        if (initDone && paused) {
            postDelayedHome();
        }
        // Cleared only after the check above, so that check still sees the pause.
        paused = false;
    }

    public final void postDelayedHome() {
        boolean isSwitchOn = SplashConfig.isSwitchOn();

        // With the switch off the delay is 0, so homeRunnable runs on the next main-loop pass.
        long delay = isSwitchOn ? SplashConfig.getShowTime() : 0;
        handler.postDelayed(homeRunnable, delay);
    }

    /**
     * Sends a "kmpe" stats event with the location, a "manufacturer model" string, the SDK level
     * and the MediaPlayer error code; if building the JSON throws, the event is not sent.
     */
    public static void reportVideoError(int what, String loca) {
        String kml = Build.MANUFACTURER + " " + Build.MODEL;
        int kos = Build.VERSION.SDK_INT;

        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("loca", loca);
            jsonObject.put("kml", kml);
            jsonObject.put("kos", kos);
            jsonObject.put("kwt", what);

            StatsReporter.getInstance(MainApplication.getAppInstance()).sendEvent("kmpe", jsonObject);

            final RuntimeException runtimeException = new RuntimeException("loca:" + loca + ", kwt:" + what);
        } catch (JSONException e) {

        }
    }

    public Runnable homeRunnable = new Runnable() {
        @Override
        public void run() {
            requestPermissionsAndGoHome();
        }
    };

    public Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the worker thread, so flushing the pending stats events stays off the main
            // thread.
            StatsReporter.getInstance(SplashActivity.this.getApplicationContext()).sendPendingEvents();
            initDone = true;
            // If paused, posting is left to the next onResume, which sees initDone and paused both
            // true.
            if (!paused) {
                postDelayedHome();
            }
        }
    };

    public final void showSplashView() {
        setContentView(R.layout.splash_activity_layout);//inflate it
        splashShown = true;
        // Starts loading recommendations as soon as the splash layout is in place.
        ProductLoader.getInstance().loadRecommendations();

        findViewById(R.id.splash_icon_iv).setVisibility(View.VISIBLE);
    }

    @Override
    public String getPageName() {
        return "splash";
    }

    public final void requestPermissionsAndGoHome() {
        requestPermissions(REQUIRED_PERMISSIONS, new PermissionCallback() {
            @Override
            public void onGranted() {
                String fromPage = getFromPage();
                // If no source page is known, "SplashActivity" is sent as from_page.
                if (fromPage == null) {
                    fromPage = "SplashActivity";
                }
                Postcard postcard = ARouter.getInstance().build("/main/home")
                        .withString("from_page", fromPage);
                // The splash finishes only once ARouter reports arrival; if navigation never
                // arrives, this activity stays open.
                postcard.navigation(SplashActivity.this, new NavCallback() {
                    @Override
                    public void onArrival(Postcard postcard) {
                        finish();
                    }
                });
            }

            @Override
            public void onDenied(String[] deniedPermissions, boolean neverAsk) {
                // The first non-permanent denial passes the denied list and marks it as shown, and
                // later non-permanent denials pass null. A permanent denial (neverAsk) always
                // passes the list and never marks it.
                if (!SplashConfig.isShown() || neverAsk) {
                    MainActivity.startWithDeniedPermissionsFrom(SplashActivity.this, deniedPermissions, "SplashActivity");
                    if (!neverAsk) {
                        SplashConfig.markShown();
                    }
                } else {
                    MainActivity.startWithDeniedPermissionsFrom(SplashActivity.this, null, "SplashActivity");
                }
                // Every denial path finishes the splash after MainActivity is started.
                finish();
            }
        });
    }
}
