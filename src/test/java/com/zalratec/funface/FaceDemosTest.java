package com.zalratec.funface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zalratec.funbody.reshape.ui.FBEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 3 of the face fun: the demo pages, each started by its photo.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceDemosTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void predictionWithoutFaceLicenceBuildsItsViewsOverAnEmptyModel() throws Exception {
        Uri photo = FaceCaptureFlowTest.photo(app, "prediction.jpg");
        final FacePredictionActivity demo = Robolectric.buildActivity(FacePredictionActivity.class,
                new Intent(app, FacePredictionActivity.class).setData(photo)).setup().get();

        // The stand-in SDK finds no face; the demo still stacks its GL view and the dye overlay
        // over the photo.
        FaceCaptureFlowTest.waitFor(() -> demo.getGlView() != null);
        assertSame(demo.getGlView(), demo.getContainer().getChildAt(1));
        assertSame(demo.getFadeImage(), demo.getContainer().getChildAt(2));
        assertEquals(0f, demo.getFadeImage().getAlpha(), 0f);
    }

    @Test
    public void bodyReshapeShowsThePhotoAndItsMenu() throws Exception {
        Uri photo = FaceCaptureFlowTest.photo(app, "body.jpg");
        final FBEditActivity edit = Robolectric.buildActivity(FBEditActivity.class,
                new Intent(app, FBEditActivity.class).setData(photo)).setup().get();
        FaceCaptureFlowTest.waitFor(() -> edit.faceImageView.getDrawable() != null);

        assertNotNull(edit.menuLayout);
        assertEquals(View.VISIBLE, edit.menuLayout.getVisibility());
    }

    @Test
    public void cropShowsThePhotoThenStopsOnTheNoFaceModel() throws Exception {
        Uri photo = FaceCaptureFlowTest.photo(app, "crop.jpg");
        final ActivityController<FaceCropActivity> controller = Robolectric.buildActivity(
                FaceCropActivity.class, new Intent(app, FaceCropActivity.class).setData(photo));

        // The photo reaches the view, whose callback runs detection; the unlicensed SDK gives a
        // null model, which the demo dereferences before it adds its GL view.
        assertThrows(NullPointerException.class, () -> {
            controller.setup();
            FaceCaptureFlowTest.waitFor(() -> controller.get().container.getChildCount() > 1);
        });
        assertNotNull(controller.get().imageView.getDrawable());
        assertEquals(1, controller.get().container.getChildCount());
    }

    @Test
    public void mixNeedsBothPhotosAndStopsOnTheNoFaceBackground() throws Exception {
        String fg = FaceCaptureFlowTest.photo(app, "fg.jpg").toString();
        String bg = FaceCaptureFlowTest.photo(app, "bg.jpg").toString();
        Intent intent = new Intent(app, FaceMixActivity.class).putExtra("extra_fg_img_url", fg);
        assertTrue(Robolectric.buildActivity(FaceMixActivity.class, intent).setup().get().isFinishing());
        assertFalse(ShadowToast.showedToast("Loading image"));

        // Only the background loads first; its detection finds no face, and the demo
        // dereferences the null model, so no view is added and the foreground never loads.
        final ActivityController<FaceMixActivity> controller = Robolectric.buildActivity(
                FaceMixActivity.class, intent.putExtra("extra_bg_img_url", bg));
        assertThrows(NullPointerException.class, () -> {
            controller.setup();
            FaceCaptureFlowTest.waitFor(() -> controller.get().container.getChildCount() > 0);
        });
        FaceMixActivity mix = controller.get();
        assertTrue(ShadowToast.showedToast("Parsing background"));
        assertNotNull(mix.backgroundBitmap);
        assertNull(mix.backgroundModel);
        assertNull(mix.foregroundBitmap);
        assertEquals(0, mix.container.getChildCount());
    }
}
