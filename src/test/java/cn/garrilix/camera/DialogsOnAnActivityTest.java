package cn.garrilix.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.selfie.beautycam.camera.makeup.R;
import com.zalratec.funface.dialog.EmotionMakerBackDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Dialogs made on an activity: the camera's choice dialog and the emotion maker's back dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsOnAnActivityTest {

    private static View button(Activity activity, int id) {
        View view = new View(activity);
        view.setId(id);
        return view;
    }

    @Test
    public void bothShowOnTheActivityAndTheirButtonsCloseThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] which = {0};
        boolean[] saved = {false};

        CameraCorrectDialog choice = new CameraCorrectDialog(activity);
        choice.highlightListener = (dialog, button) -> which[0] = button;
        choice.show();
        assertTrue(choice.isShowing());
        choice.onClick(button(activity, R.id.btn_cancel));
        assertFalse(choice.isShowing());
        assertEquals(DialogInterface.BUTTON1, which[0]);

        EmotionMakerBackDialog back = new EmotionMakerBackDialog(activity);
        back.listener = new EmotionMakerBackDialog.BackDialogListener() {
            @Override
            public void onSave() {
                saved[0] = true;
            }

            @Override
            public void onExit() {
            }
        };
        back.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(back.isShowing());
        back.onClick(button(activity, R.id.emotionBackSave));
        assertTrue(saved[0]);
        assertFalse(back.isShowing());
    }
}
