package cn.garrilix.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.selfie.beautycam.camera.makeup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.editor.ErrorHandler;

/**
 * The path every edited photo is saved through, and the editors' out-of-memory handling.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageSavingTest {

    @Test
    public void savesTheBitmapToTheFileAtItsSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File out = new File(app.getCacheDir(), "saved.jpg");

        assertTrue(ImageFileUtils.saveBitmapUsingLight(bitmap, 90, out.getAbsolutePath()));

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out.getAbsolutePath(), options);
        assertEquals(40, options.outWidth);
        assertEquals(30, options.outHeight);
    }

    @Test
    public void outOfMemoryTellsTheUserOnTheEditorToRetry() {
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        ErrorHandler.install(editor);

        ErrorHandler.handleOutOfMemory(this);
        ShadowLooper.idleMainLooper();

        assertEquals(editor.getString(R.string.oom_retry), ShadowToast.getTextOfLatestToast());
    }
}
