package com.zalratec.funface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.AppContext;
import app.editor.ClickThrottle;
import app.editor.FaceImageInfo;

import app.editor.StatsReporter;

import cn.garrilix.motu.Finger;
import cn.garrilix.motu.photowonder.MainActivity;

import com.selfie.beautycam.camera.makeup.R;
import com.zalratec.funface.gl.FFBaseSurfaceView;
import com.zalratec.funface.idl.FFFaceModel72;
import com.zalratec.funface.idl.FFFaceModelBase;
import com.zalratec.funface.view.bubbleseekbar.BubbleSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowStatFs;

import stubs.server.TestBackend;

/**
 * Job 2 of the face fun, by finger: the aging result page, the emotion maker and the emotion
 * result page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FaceResultsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ClickThrottle.instance = null;
        AppContext.loadingDialog = null;
    }

    /** A 72-point face spread over a 480 x 800 photo. */
    private static FFFaceModel72 face() {
        int[] points = new int[144];
        for (int i = 0; i < 72; i++) {
            points[2 * i] = 120 + (i * 37) % 240;
            points[2 * i + 1] = 200 + (i * 53) % 400;
        }
        return new FFFaceModel72(points, new float[]{0.9f}, new FaceImageInfo(480, 800));
    }

    private static Intent agingIntent(Application app, FFFaceModelBase model, Uri photo) {
        return new Intent(app, OldAgeResultActivity.class).setData(photo).putExtra("face_info", model);
    }

    @Test
    public void agingResultSavesAndSharesThePictureAndBackReturnsToCapture() throws Exception {
        Uri photo = FaceCaptureFlowTest.photo(app, "aging.jpg");
        final OldAgeResultActivity result = Robolectric.buildActivity(OldAgeResultActivity.class,
                agingIntent(app, face(), photo)).setup().get();
        final ViewGroup picture = result.findViewById(R.id.OLDAGE_GLCONTAINER);
        FaceCaptureFlowTest.waitFor(() -> picture.getChildCount() == 2);
        Finger.centre(picture);
        BubbleSeekBar seekBar = result.findViewById(R.id.OLDAGE_SEEK_BAR);
        Finger.centre(seekBar);
        assertEquals(50, seekBar.getMax());

        // The aging frame is drawn by GL with the native face model, neither of which runs here:
        // save and share ask for the frame, and each reports its click.
        TestBackend backend = new TestBackend();
        try {
            Finger.tap(result.findViewById(R.id.OLDAGE_BTN_SAVE));
            ClickThrottle.instance = null;
            Finger.tap(result.findViewById(R.id.OLDAGE_BTN_SHARE));
            StatsReporter.getInstance(app).flushStats();
            String reports = backend.await("reports.jsonl", "scsh");
            assertTrue(reports, reports.contains("\"sck\":\"scs\""));
        } finally {
            backend.stop();
        }

        ClickThrottle.instance = null;
        Finger.tap(result.findViewById(R.id.OLDAGE_BTN_BACK));

        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(SeTakePhotoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("frm_chng_old", next.getStringExtra("from_page"));
        assertTrue(result.isFinishing());
    }

    @Test
    public void agingResultWithoutLandmarksIsCancelled() throws Exception {
        ActivityController<OldAgeResultActivity> controller = Robolectric.buildActivity(
                OldAgeResultActivity.class, agingIntent(app, new FFFaceModelBase(), FaceCaptureFlowTest.photo(app, "none.jpg")));
        OldAgeResultActivity result = controller.create().get();

        assertTrue(result.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(result).getResultCode());
    }

    @Test
    @Config(shadows = MainThreadGl.class)
    public void emotionMakerPutsTheChosenEffectOverThePhotoSavesItAndGoesBack() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        Uri photo = FaceCaptureFlowTest.photo(app, "maker.jpg");
        Intent intent = new Intent(app, EmotionMakerActivity.class).setData(photo).putExtra("ext_fc_inf4req", face());
        final EmotionMakerActivity maker = Robolectric.buildActivity(EmotionMakerActivity.class, intent).setup().get();
        final RecyclerView effects = maker.findViewById(R.id.em_effect_list);
        FaceCaptureFlowTest.waitFor(() -> maker.sourceBitmapRef != null && effects.getChildCount() == 5);
        ViewGroup container = maker.findViewById(R.id.em_container);
        int before = container.getChildCount();

        Finger.tap(effects.getChildAt(3));

        assertEquals(before + 1, container.getChildCount());
        assertTrue(container.getChildAt(1) instanceof FFBaseSurfaceView);

        Finger.tap(maker.findViewById(R.id.em_save));
        FaceCaptureFlowTest.waitFor(() -> shadowOf(maker).peekNextStartedActivity() != null);
        Intent saved = shadowOf(maker).getNextStartedActivity();
        assertEquals(FFResultActivity.class.getName(), saved.getComponent().getClassName());
        assertNotNull(saved.getData());

        Finger.tap(maker.findViewById(R.id.em_back));
        assertEquals(SeTakePhotoActivity.class.getName(), shadowOf(maker).getNextStartedActivity().getComponent().getClassName());
        assertTrue(maker.isFinishing());
    }

    @Test
    public void emotionResultOpensTheEditorInTheChosenModeSharesGoesHomeAndBack() throws Exception {
        Uri photo = FaceCaptureFlowTest.photo(app, "emotion.jpg");
        FFResultActivity result = Robolectric.buildActivity(FFResultActivity.class,
                new Intent(app, FFResultActivity.class).setData(photo)).setup().get();
        LinearLayout modes = result.findViewById(R.id.ff_result_actions);
        assertEquals(4, modes.getChildCount());

        Finger.tap(modes.getChildAt(1));

        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(photo, next.getData());

        Finger.tap(result.findViewById(R.id.ff_result_share));
        Intent share = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(photo, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        Finger.tap(result.findViewById(R.id.ff_result_home));
        assertEquals(MainActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        Finger.tap(result.findViewById(R.id.ff_result_back));
        assertTrue(result.isFinishing());
    }

    /**
     * A GLSurfaceView without its GL thread: queued events and the frames asked for run in turn
     * on the main looper (GL draws nothing here), so a result page's frame reaches its save and
     * share.
     */
    @Implements(GLSurfaceView.class)
    public static class MainThreadGl extends ShadowGLSurfaceView {
        @RealObject
        private GLSurfaceView view;
        private GLSurfaceView.Renderer renderer;
        private boolean created;

        @Implementation
        protected void setRenderer(GLSurfaceView.Renderer renderer) {
            this.renderer = renderer;
        }

        @Implementation
        protected void setRenderMode(int mode) {
        }

        @Implementation
        protected void queueEvent(Runnable event) {
            new Handler(Looper.getMainLooper()).post(event);
        }

        @Implementation
        protected void requestRender() {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!created) {
                    created = true;
                    renderer.onSurfaceCreated(null, null);
                    renderer.onSurfaceChanged(null, Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
                }
                renderer.onDrawFrame(null);
            });
        }
    }
}
