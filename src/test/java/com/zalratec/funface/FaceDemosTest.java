package com.zalratec.funface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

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
}
