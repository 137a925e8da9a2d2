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
import app.editor.ImageSaver;
import app.editor.ScreenControl;

import cn.garrilix.motu.Finger;
import cn.garrilix.motu.dailog.SdcardFullDialog;
import cn.garrilix.motu.layout.EffectMenuLayout;
import cn.garrilix.motu.resultpage.SingleCardResultActivity;

import com.selfie.beautycam.camera.makeup.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The garrilix editor opens a picture, edits it with the edit tools, undoes and redoes the edits,
 * asks before dropping them and saves the result to the save folder, every control tapped at its
 * place on a 1080x1920 screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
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
        // the screen's size, which the editor fits the photo to, is kept for the process: read it
        // again on this test's screen
        app.editor.ScreenSize2.screenHeight = 0;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(picture));
        final ImageAdapterActivity editor = Robolectric.buildActivity(ImageAdapterActivity.class, intent).setup().get();
        waitUntil(() -> editor.mImageLoaded);
        // the filter list shows a loading dialog, which no tap passes, until it has loaded
        waitUntil(() -> !editor.mLayoutController.getEffectMenu().filterAdapter.loading);
        return editor;
    }

    /** Taps the bottom tab at index (0 filters, 1 edit, 2 stickers, 3 scrawl). */
    public static void tapTab(ImageAdapterActivity editor, int index) {
        ViewGroup tabs = editor.findViewById(R.id.tab_layout);
        Finger.tap(tabs.findViewById(index));
    }

    /**
     * Leaves the filter menu the editor opens with and opens the edit tab's tool at position
     * (0 crop, 1 remover, 2 rotate, 3 tone, 4 blur, 5 water, 6 mosaic).
     */
    public static void openTool(ImageAdapterActivity editor, int position) {
        Finger.tap(editor.mLayoutController.cancelButton);
        tapTab(editor, 1);
        ViewGroup actions = editor.findViewById(R.id.actionLayout);
        EffectToolbar toolbar = (EffectToolbar) actions.getChildAt(0);
        View tool = toolbar.gallery.getChildAt(position);
        int[] at = new int[2];
        tool.getLocationInWindow(at);
        if (at[0] + tool.getWidth() > toolbar.getWidth()) {
            // the strip is wider than the screen: a finger slides it left first
            float[] centre = Finger.centre(toolbar.gallery);
            Finger.drag(toolbar.getRootView(), centre[0] + 300, centre[1], centre[0] - 300, centre[1], 10);
        }
        Finger.tap(tool);
    }

    /**
     * Opens the edit tab's tool at position, then confirms it.
     */
    private static void editWith(ImageAdapterActivity editor, int position) throws InterruptedException {
        openTool(editor, position);
        Finger.tap(editor.mLayoutController.okButton);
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
        // the photo keeps the screen between the top bar and the menu, which ends at the tab bar
        View photo = editor.findViewById(R.id.screenLayout);
        View tabs = editor.findViewById(R.id.tab_layout);
        int[] menuAt = new int[2];
        int[] tabsAt = new int[2];
        actions.getLocationInWindow(menuAt);
        tabs.getLocationInWindow(tabsAt);
        assertEquals(tabsAt[1], menuAt[1] + actions.getHeight());
        assertEquals(1920, tabsAt[1] + tabs.getHeight());
        assertTrue(photo.getHeight() > 1920 / 2);

        Finger.tap(editor.mLayoutController.cancelButton);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.topbar_layout).getVisibility());
    }

    @Test
    public void theTabsStayReachableWithTheEditStripOpen() throws Exception {
        ImageAdapterActivity editor = open();
        Finger.tap(editor.mLayoutController.cancelButton);
        tapTab(editor, 1);
        ViewGroup actions = editor.findViewById(R.id.actionLayout);
        assertTrue(actions.getChildAt(0) instanceof EffectToolbar);
        tapTab(editor, 0);
        assertTrue(actions.getChildAt(0) instanceof EffectMenuLayout);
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

        Finger.tap(undo);
        waitUntil(() -> screen.getCurrentBitmap().getWidth() == width);
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());

        Finger.tap(redo);
        waitUntil(() -> screen.getCurrentBitmap().getWidth() == croppedWidth);
    }

    @Test
    public void aStepKeptAgainWhileTheFirstKeepingRunsComesBackAsTheLatest() throws Exception {
        ImageAdapterActivity editor = open();
        ScreenControl screen = editor.getImageEditor();
        Bitmap green = screen.getCurrentBitmap().copy(Bitmap.Config.ARGB_8888, true);
        green.eraseColor(Color.GREEN);
        Bitmap blue = green.copy(Bitmap.Config.ARGB_8888, true);
        blue.eraseColor(Color.BLUE);
        ImageSaver step = new ImageSaver(0, screen);
        // the keeping's background work waits for the test, so it is still running meanwhile
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        step.startSave(green);
        step.startSave(blue);
        // asked for meanwhile, as undo or redo asks for a step
        step.finishOrWait();
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable work : held) {
            work.run();
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(step.progressDialog.isShowing());
        // the step is kept as a JPEG
        int shown = screen.getCurrentBitmap().getPixel(5, 5);
        assertTrue(Integer.toHexString(shown), Color.blue(shown) > 200 && Color.green(shown) < 60);
    }

    @Test
    public void backAfterAnEditAsksToKeepOrDiscard() throws Exception {
        ImageAdapterActivity editor = open();
        editWith(editor, 0);

        editor.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Finger.tap(dialog.findViewById(R.id.dialog_title_keep));
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title_discard));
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
        Finger.tap(editor.mLayoutController.getTopBarLayout().findViewWithTag("right"));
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
    public void saveOnAFullCardWarnsAndStillWritesThePicture() throws Exception {
        ImageAdapterActivity editor = open();
        editWith(editor, 0);
        // the edit's step is kept before the card fills up
        waitUntil(() -> editor.mLayoutController.getEditOperationQueue().getCurrent().getTempUri() != null);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 0, 0);
        Finger.tap(editor.mLayoutController.getTopBarLayout().findViewWithTag("right"));
        waitUntil(() -> {
            boolean warned = false;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                warned |= dialog instanceof SdcardFullDialog && dialog.isShowing();
            }
            return warned;
        });
        // the picture is copied all the same
        waitUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent result = shadowOf(editor).getNextStartedActivity();
        assertTrue(new File(Uri.parse(result.getStringExtra("share_uri")).getPath()).isFile());
    }

    @Test
    public void withTheWatermarkSettingTheSavedPictureCarriesTheWatermark() throws Exception {
        AppPrefs.setWatermarkAdded(true);
        ImageAdapterActivity editor = open();
        Finger.tap(editor.mLayoutController.cancelButton);
        final ImageAdapterActivity shown = editor;
        Finger.tap(editor.mLayoutController.getTopBarLayout().findViewWithTag("right"));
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
