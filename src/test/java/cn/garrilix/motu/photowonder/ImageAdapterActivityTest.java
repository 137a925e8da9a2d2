package cn.garrilix.motu.photowonder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import android.graphics.BitmapFactory;

import app.editor.AppPrefs;
import app.editor.ClickThrottle;
import app.editor.EffectToolbar;
import app.editor.ScreenControl;

import cn.garrilix.motu.layout.EffectMenuLayout;
import cn.garrilix.motu.resultpage.SingleCardResultActivity;

import com.selfie.beautycam.camera.makeup.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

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
 * The garrilix editor opens a picture, edits it with the edit tools, undoes and redoes the edits,
 * asks before dropping them and saves the result to the save folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageAdapterActivityTest {

    private File picture;

    @Before
    public void writePicture() throws Exception {
        ClickThrottle.instance = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1 GB free on the external storage
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        picture = new File(dir, "IMG_2.png");
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private ImageAdapterActivity open() throws InterruptedException {
        return open(picture);
    }

    /** Opens the editor on picture and waits until the photo and the first filter list have loaded. */
    public static ImageAdapterActivity open(File picture) throws InterruptedException {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(picture));
        final ImageAdapterActivity editor = Robolectric.buildActivity(ImageAdapterActivity.class, intent).setup().get();
        waitUntil(() -> editor.mImageLoaded);
        // the filter list shows a loading dialog, which no tap passes, until it has loaded
        waitUntil(() -> !editor.mLayoutController.getEffectMenu().filterAdapter.loading);
        return editor;
    }

    private static void tapTab(ImageAdapterActivity editor, int index) {
        ViewGroup tabs = editor.findViewById(R.id.tab_layout);
        tabs.findViewById(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the edit tab's tool at position, then confirms it.
     */
    private static void editWith(ImageAdapterActivity editor, int position) throws InterruptedException {
        // the filter menu the editor opens with is left first
        editor.mLayoutController.cancelButton.performClick();
        tapTab(editor, 1);
        ViewGroup actions = editor.findViewById(R.id.actionLayout);
        EffectToolbar toolbar = (EffectToolbar) actions.getChildAt(0);
        toolbar.gallery.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        editor.mLayoutController.okButton.performClick();
        final ScreenControl screen = editor.getImageEditor();
        waitUntil(() -> screen.getCurrentBitmap() != null);
    }

    @Test
    public void thePictureOpensWithTheTabsAndTheFilterMenu() throws Exception {
        ImageAdapterActivity editor = open();
        Bitmap shown = editor.getImageEditor().getCurrentBitmap();
        assertEquals(3 * shown.getHeight(), 2 * shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        ViewGroup actions = editor.findViewById(R.id.actionLayout);
        assertTrue(actions.getChildAt(0) instanceof EffectMenuLayout);
        // the filter list loads off the main thread, then its first filter is applied
        final View topMenu = editor.findViewById(R.id.topMenu_gc);
        waitUntil(() -> topMenu.getVisibility() == View.VISIBLE);

        editor.mLayoutController.cancelButton.performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.tab_layout).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.topbar_layout).getVisibility());
    }

    @Test
    public void anEditIsUndoneAndRedone() throws Exception {
        ImageAdapterActivity editor = open();
        ScreenControl screen = editor.getImageEditor();
        int width = screen.getCurrentBitmap().getWidth();
        View undo = editor.findViewById(R.id.top_btn_undo);
        View redo = editor.findViewById(R.id.top_btn_redo);
        editWith(editor, 0);
        int croppedWidth = screen.getCurrentBitmap().getWidth();
        assertTrue(croppedWidth < width);
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        undo.performClick();
        waitUntil(() -> screen.getCurrentBitmap().getWidth() == width);
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());

        redo.performClick();
        waitUntil(() -> screen.getCurrentBitmap().getWidth() == croppedWidth);
    }

    @Test
    public void backAfterAnEditAsksToKeepOrDiscard() throws Exception {
        ImageAdapterActivity editor = open();
        editWith(editor, 0);

        editor.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_title_keep).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title_discard).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backWithoutEditsLeavesAtOnce() throws Exception {
        ImageAdapterActivity editor = open();
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void saveWritesThePictureAndOpensTheResultPage() throws Exception {
        ImageAdapterActivity editor = open();
        editWith(editor, 0);
        final ImageAdapterActivity shown = editor;
        editor.mLayoutController.getTopBarLayout().findViewWithTag("right").performClick();
        waitUntil(() -> shadowOf(shown).peekNextStartedActivity() != null);

        Intent result = shadowOf(editor).getNextStartedActivity();
        assertEquals(SingleCardResultActivity.class.getName(), result.getComponent().getClassName());
        File saved = new File(Uri.parse(result.getStringExtra("share_uri")).getPath());
        assertTrue(saved.getPath(), saved.isFile());
        assertTrue(saved.getName().endsWith(".jpg"));
        assertEquals(1, result.getIntExtra("activity_enter", 0));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void withTheWatermarkSettingTheSavedPictureCarriesTheWatermark() throws Exception {
        AppPrefs.setWatermarkAdded(true);
        ImageAdapterActivity editor = open();
        editor.mLayoutController.cancelButton.performClick();
        final ImageAdapterActivity shown = editor;
        editor.mLayoutController.getTopBarLayout().findViewWithTag("right").performClick();
        waitUntil(() -> shadowOf(shown).peekNextStartedActivity() != null);

        Intent result = shadowOf(editor).getNextStartedActivity();
        Bitmap saved = BitmapFactory.decodeFile(Uri.parse(result.getStringExtra("share_uri")).getPath());
        // the watermark sits in the bottom-left corner, a quarter of the width wide, 25 px in
        int x = 25 + saved.getWidth() / 16;
        int y = saved.getHeight() - 30;
        assertTrue(Color.green(saved.getPixel(x, y)) > 100);
        assertTrue(Color.green(saved.getPixel(saved.getWidth() - 5, 5)) < 50);
    }
}
