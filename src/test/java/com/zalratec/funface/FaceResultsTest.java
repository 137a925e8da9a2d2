package com.zalratec.funface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.AppContext;
import app.editor.ClickThrottle;
import app.editor.FaceImageInfo;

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

/**
 * Job 2 of the face fun: the aging result page and the emotion result page.
 */
@RunWith(RobolectricTestRunner.class)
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
    public void agingResultShowsItsControlsAndBackReturnsToCapture() throws Exception {
        Uri photo = FaceCaptureFlowTest.photo(app, "aging.jpg");
        OldAgeResultActivity result = Robolectric.buildActivity(OldAgeResultActivity.class,
                agingIntent(app, face(), photo)).setup().get();

        BubbleSeekBar seekBar = result.findViewById(R.id.OLDAGE_SEEK_BAR);
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        assertEquals(50, seekBar.getMax());
        assertEquals(View.VISIBLE, result.findViewById(R.id.OLDAGE_BTN_SAVE).getVisibility());
        assertEquals(View.VISIBLE, result.findViewById(R.id.OLDAGE_BTN_SHARE).getVisibility());

        result.findViewById(R.id.OLDAGE_BTN_BACK).performClick();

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
    public void emotionMakerPutsTheChosenEffectOverThePhoto() throws Exception {
        Uri photo = FaceCaptureFlowTest.photo(app, "maker.jpg");
        Intent intent = new Intent(app, EmotionMakerActivity.class).setData(photo).putExtra("ext_fc_inf4req", face());
        final EmotionMakerActivity maker = Robolectric.buildActivity(EmotionMakerActivity.class, intent).setup().get();
        final RecyclerView effects = maker.findViewById(R.id.em_effect_list);
        FaceCaptureFlowTest.waitFor(() -> maker.sourceBitmapRef != null && effects.getChildCount() == 5);
        ViewGroup container = maker.findViewById(R.id.em_container);
        int before = container.getChildCount();

        effects.getChildAt(3).performClick();

        assertEquals(before + 1, container.getChildCount());
        assertTrue(container.getChildAt(1) instanceof FFBaseSurfaceView);
    }

    @Test
    public void emotionResultOpensTheEditorInTheChosenMode() throws Exception {
        Uri photo = FaceCaptureFlowTest.photo(app, "emotion.jpg");
        FFResultActivity result = Robolectric.buildActivity(FFResultActivity.class,
                new Intent(app, FFResultActivity.class).setData(photo)).setup().get();
        LinearLayout modes = result.findViewById(R.id.ff_result_actions);
        assertEquals(4, modes.getChildCount());

        modes.getChildAt(1).performClick();

        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(photo, next.getData());
    }
}
