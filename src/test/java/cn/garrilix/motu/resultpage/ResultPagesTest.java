package cn.garrilix.motu.resultpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import app.editor.SaveSharePanel;

import cn.garrilix.camera.BigPicGuideDialog;
import cn.garrilix.motu.imagepicker.ImagePickerActivity;

import com.selfie.beautycam.camera.makeup.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The pages after a save: the result page with its share shortcuts, the share hand-off, the
 * full-screen preview and the card list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultPagesTest {

    private Uri picture;

    @Before
    public void writePicture() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        File file = new File(Environment.getExternalStorageDirectory(), "result.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        picture = Uri.fromFile(file);
    }

    private Intent resultIntent() {
        return new Intent().putExtra("share_uri", picture.toString()).putExtra("activity_enter", 1);
    }

    @Test
    public void theResultPageShowsItsGuideOnceAndSharesThroughTheShareHandOff() {
        SingleCardResultActivity page = Robolectric.buildActivity(SingleCardResultActivity.class, resultIntent()).setup().get();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof BigPicGuideDialog);
        assertTrue(guide.isShowing());
        guide.dismiss();
        Robolectric.buildActivity(SingleCardResultActivity.class, resultIntent()).setup();
        assertTrue(ShadowDialog.getLatestDialog() == guide);

        page.findViewById(R.id.share_item_3).performClick();
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        assertEquals("samplecam://samplecam.example/lc_send_share", share.getDataString());
        assertEquals(9, share.getIntExtra("ShareID", 0));
        assertEquals(picture.toString(), share.getStringExtra("ShareURI"));
    }

    @Test
    public void theShareHandOffGivesThePictureToTheChosenAppByIntent() {
        Intent handOff = new Intent(Intent.ACTION_VIEW, Uri.parse("samplecam://samplecam.example/lc_send_share"))
                .putExtra("ShareURI", picture.toString()).putExtra("ShareID", 9);
        SendShareActivity send = Robolectric.buildActivity(SendShareActivity.class, handOff).setup().get();
        Intent chooser = shadowOf(send).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, target.getAction());
        Uri stream = target.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(103, shadowOf(send).getResultCode());
        assertTrue(send.isFinishing());

        Intent nothing = new Intent(Intent.ACTION_VIEW).putExtra("ShareID", 9);
        SendShareActivity empty = Robolectric.buildActivity(SendShareActivity.class, nothing).setup().get();
        assertEquals(102, shadowOf(empty).getResultCode());
        assertTrue(empty.isFinishing());
    }

    @Test
    public void theFullScreenPreviewContinuesToThePicker() {
        Intent intent = new Intent(Intent.ACTION_VIEW, picture).putExtra("activity_enter", 1);
        FullScreenShareActivity preview = Robolectric.buildActivity(FullScreenShareActivity.class, intent).setup().get();
        preview.findViewById(R.id.ad_action_btn).performClick();
        Intent next = shadowOf(preview).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("from_share", next.getStringExtra("is_from"));

        preview.findViewById(R.id.save_img_container).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void theCardPageListsTheShareCard() {
        ResultPageActivity page = Robolectric.buildActivity(ResultPageActivity.class, resultIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = page.findViewById(R.id.cart_item_list_view);
        assertTrue(list.getAdapter().getCount() >= 3);
        assertTrue(page.cards.get(0) instanceof SaveSharePanel);
        assertNotNull(page.cards.get(0).createView(page.getLayoutInflater()));
    }

    @Test
    public void theMakeupResultCardSharesAgainOnASecondTap() {
        // share type 3 (the makeup and camera results enter with it), no share text or link
        ResultPageActivity page = Robolectric.buildActivity(ResultPageActivity.class,
                resultIntent().putExtra("activity_enter", 3)).setup().get();
        View card = page.cards.get(0).createView(page.getLayoutInflater());
        for (int tap = 0; tap < 2; tap++) {
            card.findViewById(R.id.share_item_1).performClick();
            Intent share = shadowOf(page).getNextStartedActivity();
            assertNotNull(share);
            assertEquals(picture.toString(), share.getStringExtra("ShareURI"));
        }
    }
}
