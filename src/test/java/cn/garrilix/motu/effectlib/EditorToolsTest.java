package cn.garrilix.motu.effectlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.BitmapArrayBrush;
import app.editor.ClickThrottle;
import app.editor.DownloadManager;
import app.editor.FaceFrame;
import app.editor.PhotoSaver;
import app.editor.RepeatShaderPainter;
import app.editor.ScreenControl;

import cn.garrilix.lib.utils.CounterDoubleClick;
import cn.garrilix.motu.Finger;
import cn.garrilix.motu.decoration.model.AddingDecorationEffect;
import cn.garrilix.motu.layout.BlurBarLayout;
import cn.garrilix.motu.layout.CropBarLayout;
import cn.garrilix.motu.layout.EffectMenuLayout;
import cn.garrilix.motu.layout.RotateMenuLayout;
import cn.garrilix.motu.layout.ToneMenuLayout;
import cn.garrilix.motu.photowonder.ImageAdapterActivity;
import cn.garrilix.motu.photowonder.ImageAdapterActivityTest;
import cn.garrilix.motu.view.TwoWaysRangeSeekBar;

import com.selfie.beautycam.camera.makeup.R;
import com.teldato.resstore.ui.picker.StickerPicker;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import stubs.billing.SubscribeActivity;
import stubs.server.TestBackend;

/**
 * The garrilix editor's tools, each opened from the editor as the program opens it, on a picture
 * whose left half is dark grey and right half light grey, every control tapped or dragged at its
 * place on a 1080x1920 screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class EditorToolsTest {

    private static final int DARK = 64;
    private static final int LIGHT = 192;

    private File picture;

    @Before
    public void writePicture() throws Exception {
        // the one-tap filters queue their work in statics, which outlive an editor a test left mid-task
        OneKeyEffect.running = false;
        OneKeyEffect.pendingTasks.clear();
        // the brush lists' double-tap guard and the crop bar's click throttle clear themselves
        // with a main-looper message, which Robolectric drops between tests
        Field guard = CounterDoubleClick.class.getDeclaredField("mInstance");
        guard.setAccessible(true);
        guard.set(null, null);
        ClickThrottle.instance = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        picture = new File(dir, "IMG_tools.png");
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[60 * 40];
        for (int i = 0; i < pixels.length; i++) {
            int v = i % 60 < 30 ? DARK : LIGHT;
            pixels[i] = Color.rgb(v, v, v);
        }
        bitmap.setPixels(pixels, 0, 60, 0, 0, 60, 40);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
        assertTrue(condition.getAsBoolean());
    }

    private ImageAdapterActivity open() throws InterruptedException {
        return ImageAdapterActivityTest.open(picture);
    }

    private static ScreenControl screen(ImageAdapterActivity editor) {
        return editor.mLayoutController.getEditorSession();
    }

    private static View action(ImageAdapterActivity editor) {
        return ((ViewGroup) editor.findViewById(R.id.actionLayout)).getChildAt(0);
    }

    private static void ok(ImageAdapterActivity editor) {
        Finger.tap(editor.mLayoutController.okButton);
    }

    private static void cancel(ImageAdapterActivity editor) {
        Finger.tap(editor.mLayoutController.cancelButton);
    }

    /** Opens the edit tab's tool at position (0 crop, 1 remover, 2 rotate, 3 tone, 4 blur, 5 water, 6 mosaic). */
    private static void openTool(ImageAdapterActivity editor, int position) {
        ImageAdapterActivityTest.openTool(editor, position);
    }

    /** Leaves the filter menu the editor opens with and opens the bottom tab at index (2 stickers, 3 scrawl). */
    private static void openTab(ImageAdapterActivity editor, int index) {
        cancel(editor);
        ImageAdapterActivityTest.tapTab(editor, index);
    }

    /** Drags bar's thumb by finger to fraction (0 to 1) of its track. */
    private static void slide(TwoWaysRangeSeekBar bar, double fraction) {
        float[] centre = Finger.centre(bar);
        float left = centre[0] - bar.getWidth() / 2f;
        Finger.drag(bar.getRootView(), left + bar.valueToX(bar.normalizedValue), centre[1],
                left + bar.valueToX(fraction), centre[1], 5);
    }

    private static int grey(Bitmap bitmap, int x, int y) {
        return Color.green(bitmap.getPixel(x, y));
    }

    @Test
    public void cropKeepsASquareOfThePhoto() throws Exception {
        ImageAdapterActivity editor = open();
        int height = screen(editor).getCurrentBitmap().getHeight();
        openTool(editor, 0);
        CropBarLayout bar = (CropBarLayout) action(editor);
        Finger.tap(bar.cropScaleList.getChildAt(1));
        ok(editor);
        Bitmap cropped = screen(editor).getCurrentBitmap();
        assertTrue(Math.abs(cropped.getWidth() - cropped.getHeight()) <= 1);
        assertTrue(cropped.getWidth() < height + 2);
    }

    @Test
    public void rotateTurnsThePhotoAndOkKeepsAnUndoStep() throws Exception {
        ImageAdapterActivity editor = open();
        View undo = editor.findViewById(R.id.top_btn_undo);
        openTool(editor, 2);
        RotateMenuLayout menu = (RotateMenuLayout) action(editor);
        // the editor scales a small photo up to its working size, keeping its shape
        int width = screen(editor).getCurrentBitmap().getWidth();
        int height = screen(editor).getCurrentBitmap().getHeight();
        Finger.tap(menu.getButtonBar().getChildAt(1));
        assertEquals(height, screen(editor).getCurrentBitmap().getWidth());
        assertEquals(width, screen(editor).getCurrentBitmap().getHeight());
        ok(editor);
        assertEquals(height, screen(editor).getCurrentBitmap().getWidth());
        assertTrue(undo.isEnabled());
        // the turned photo is the one on screen: the preview of the filter menu the editor opened
        // with went when that menu was left
        assertFalse(screen(editor).getFaceFrame().getView().isShown());
    }

    @Test
    public void toneBrightnessChangesThePhotoAndCancelDropsIt() throws Exception {
        ImageAdapterActivity editor = open();
        openTool(editor, 3);
        ToneMenuLayout menu = (ToneMenuLayout) action(editor);
        slide((TwoWaysRangeSeekBar) menu.findViewById(R.id.brightness_degree_layout), 0.8);
        assertTrue(grey(screen(editor).getCurrentBitmap(), 10, 10) > DARK + 40);

        cancel(editor);
        final ScreenControl screen = screen(editor);
        waitUntil(() -> grey(screen.getCurrentBitmap(), 10, 10) == DARK);
    }

    /** The alpha of the blur layer's mask at (x, y) of the mask, as fractions of its size. */
    private static int maskAlpha(ImageAdapterActivity editor, float x, float y) {
        ViewGroup layers = screen(editor).getParentLayout();
        Bitmap mask = ((BitmapDrawable) ((ImageView) layers.getChildAt(layers.getChildCount() - 1)).getDrawable()).getBitmap();
        return Color.alpha(mask.getPixel((int) (x * (mask.getWidth() - 1)), (int) (y * (mask.getHeight() - 1))));
    }

    @Test
    public void blurModesKeepTheirPartSharpAndTheSizeBarSetsTheSharpPart() throws Exception {
        ImageAdapterActivity editor = open();
        openTool(editor, 4);
        final ImageAdapterActivity shown = editor;
        final GlobalBlurEffect blur = (GlobalBlurEffect) screen(editor).effect;
        BlurBarLayout bar = (BlurBarLayout) action(editor);
        // the band across the middle: sharp at its left end too, blurred at the top
        Finger.tap(bar.lineLayout);
        waitUntil(() -> maskAlpha(shown, 0, 0.5f) == 0 && maskAlpha(shown, 0.5f, 0) > 128);
        // the circle: sharp in the middle, blurred in the corner
        Finger.tap(bar.circleLayout);
        waitUntil(() -> maskAlpha(shown, 0.5f, 0.5f) == 0 && maskAlpha(shown, 0, 0) == 255);
        int radius = blur.radius;
        slide(bar.getBlurSeekBar().getSeekBar(), 1);
        assertTrue(blur.radius > radius);
        // the whole photo blurred
        Finger.tap(bar.globalLayout);
        waitUntil(() -> maskAlpha(shown, 0.5f, 0.5f) == 255 && maskAlpha(shown, 0, 0.5f) == 255);
    }

    /** The place in the window of the photo's pixel (x, y). */
    private static float[] onScreen(ImageAdapterActivity editor, float x, float y) {
        ScreenControl screen = screen(editor);
        float[] point = {x, y};
        screen.getGroundImage().getImageMatrix().mapPoints(point);
        int[] at = new int[2];
        screen.getGroundImage().getImageView().getLocationInWindow(at);
        return new float[] {at[0] + point[0], at[1] + point[1]};
    }

    /** Draws one finger stroke across the photo at mid height, in photo pixels. */
    private static void stroke(ImageAdapterActivity editor, float fromX, float toX) {
        stroke(editor, fromX, toX, screen(editor).getCurrentBitmap().getHeight() / 2f);
    }

    /** Draws one finger stroke across the photo at row y, in photo pixels. */
    private static void stroke(ImageAdapterActivity editor, float fromX, float toX, float y) {
        float[] from = onScreen(editor, fromX, y);
        float[] to = onScreen(editor, toX, y);
        Finger.drag(editor.getWindow().getDecorView(), from[0], from[1], to[0], to[1], 2);
    }

    @Test
    public void mosaicStrokeTurnsUndoOnAndOkKeepsIt() throws Exception {
        ImageAdapterActivity editor = open();
        final ScreenControl screen = screen(editor);
        int x = screen.getCurrentBitmap().getWidth() / 2 - 2;
        int y = screen.getCurrentBitmap().getHeight() / 2;
        openTool(editor, 6);
        waitUntil(() -> screen.getBrushView().getmDrawState() != null);
        final View undo = editor.findViewById(R.id.btnUndo);
        assertFalse(undo.isEnabled());
        stroke(editor, 0, screen.getCurrentBitmap().getWidth() - 1);
        waitUntil(() -> undo.isEnabled());
        ok(editor);
        assertTrue(grey(screen.getCurrentBitmap(), x, y) > DARK);
    }

    @Test
    public void scrawlStrokeDrawsInThePenColourAndOkKeepsIt() throws Exception {
        ImageAdapterActivity editor = open();
        final ScreenControl screen = screen(editor);
        int x = screen.getCurrentBitmap().getWidth() / 4;
        int y = screen.getCurrentBitmap().getHeight() / 2;
        openTab(editor, 3);
        waitUntil(() -> screen.getBrushView().getmDrawState() != null);
        final View undo = editor.findViewById(R.id.btnUndo);
        stroke(editor, 0, screen.getCurrentBitmap().getWidth() - 1);
        waitUntil(() -> undo.isEnabled());
        ok(editor);
        // the first pen draws in #FF6A6A
        int pixel = screen.getCurrentBitmap().getPixel(x, y);
        assertTrue(Color.red(pixel) > Color.green(pixel) + 60);
    }

    @Test
    public void removerStrokeFillsASpotFromAroundItAndUndoBringsItBack() throws Exception {
        // a light photo with a dark 2 x 2 spot on the stroke's line
        Bitmap spotted = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        spotted.eraseColor(Color.rgb(LIGHT, LIGHT, LIGHT));
        for (int i = 0; i < 4; i++) {
            spotted.setPixel(20 + i % 2, 19 + i / 2, Color.rgb(DARK, DARK, DARK));
        }
        try (FileOutputStream out = new FileOutputStream(picture)) {
            spotted.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageAdapterActivity editor = open();
        final ScreenControl screen = screen(editor);
        final int width = screen.getCurrentBitmap().getWidth();
        final int height = screen.getCurrentBitmap().getHeight();
        final int x = width * 21 / 60;
        final int y = height / 2;
        final int spot = grey(screen.getCurrentBitmap(), x, y);
        final int corner = screen.getCurrentBitmap().getPixel(0, 0);
        assertTrue(spot < LIGHT - 60);
        openTool(editor, 1);
        final View undo = editor.findViewById(R.id.btnUndo);
        assertFalse(undo.isEnabled());
        // the size bar sets the pen's radius
        PartialEffect remover = (PartialEffect) screen.effect;
        int radius = remover.radius;
        slide(remover.seekBarLayout.getSeekBar(), 1);
        assertTrue(remover.radius > radius);
        stroke(editor, width / 4, width * 3 / 4);
        waitUntil(() -> undo.isEnabled());
        // the spot takes the light grey around it; the corner, far from the stroke, stays as it was
        assertEquals(LIGHT, grey(screen.getCurrentBitmap(), x, y), 8);
        assertEquals(corner, screen.getCurrentBitmap().getPixel(0, 0));

        Finger.tap(editor.findViewById(R.id.undo_layout));
        waitUntil(() -> grey(screen.getCurrentBitmap(), x, y) == spot);
    }

    @Test
    public void aBrushStepKeptAgainWhileTheFirstKeepingRunsComesBackAsTheLatest() throws Exception {
        ImageAdapterActivity editor = open();
        ScreenControl screen = screen(editor);
        Bitmap green = screen.getCurrentBitmap().copy(Bitmap.Config.ARGB_8888, true);
        green.eraseColor(Color.GREEN);
        Bitmap blue = green.copy(Bitmap.Config.ARGB_8888, true);
        blue.eraseColor(Color.BLUE);
        PhotoSaver step = new PhotoSaver(screen, null);
        // the keeping's background work waits for the test, so it is still running meanwhile
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        step.startSave(green);
        step.startSave(blue);
        // asked for meanwhile, as the brush's undo or redo asks for a step
        step.applyResult();
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable work : held) {
            work.run();
            idle();
        }

        assertFalse(step.progressDialog.isShowing());
        assertEquals(Color.BLUE, screen.getCurrentBitmap().getPixel(5, 5));
    }

    @Test
    public void waterReflectionGoesWhereItsDirectionSaysAndOkKeepsIt() throws Exception {
        ImageAdapterActivity editor = open();
        final ScreenControl screen = screen(editor);
        final int width = screen.getCurrentBitmap().getWidth();
        final int height = screen.getCurrentBitmap().getHeight();
        openTool(editor, 5);
        // the reflection goes below the photo at first: the picture becomes twice as tall for its width
        waitUntil(() -> Math.abs(screen.getCurrentBitmap().getHeight() * width
                - 2 * height * screen.getCurrentBitmap().getWidth()) <= 2 * width
                && grey(screen.getCurrentBitmap(), 2, 2) == DARK);
        Finger.tap(editor.findViewById(R.id.water_reflection_up));
        // then above it: the mirrored dark half, lightened by the reflection's white, on top
        waitUntil(() -> grey(screen.getCurrentBitmap(), 2, 2) != DARK);
        ok(editor);
        Bitmap result = screen.getCurrentBitmap();
        assertEquals(DARK, grey(result, result.getWidth() / 4, result.getHeight() * 3 / 4));
        int mirrored = grey(result, result.getWidth() / 4, result.getHeight() / 4);
        assertTrue(mirrored > DARK && mirrored < LIGHT);
    }

    /** Opens the sticker tab, taps the first sticker of the first local pack and closes the picker. */
    private static void pickSticker(ImageAdapterActivity editor) throws InterruptedException {
        RecyclerView grid = openStickerPack(editor);
        final StickerPicker picker = ((AddingDecorationEffect) screen(editor).effect).stickerPicker;
        // the header comes first
        Finger.tap(grid.getChildAt(1));
        final ScreenControl screen = screen(editor);
        waitUntil(() -> !screen.getPendingItems().isEmpty());
        Finger.tap(picker.findViewById(R.id.f));
        assertFalse(picker.isShowing());
    }

    /** Opens the sticker tab and taps the bundled pack; returns the grid of its stickers, header first. */
    private static RecyclerView openStickerPack(ImageAdapterActivity editor) throws InterruptedException {
        ImageAdapterActivityTest.tapTab(editor, 2);
        final StickerPicker picker = ((AddingDecorationEffect) screen(editor).effect).stickerPicker;
        waitUntil(() -> picker.isShowing() && picker.stickerAdapter.getItemCount() > 0);
        // the pager shows once a pack is tapped in the pack list
        final View window = picker.getWindow().getDecorView();
        final View pack = picker.stickerList.getChildAt(picker.stickerList.getChildCount() - 1);
        // the bundled pack shows its icon (its index picture, #E06090), not the placeholder
        waitUntil(() -> ((ImageView) pack.findViewById(R.id.img)).getDrawable() instanceof BitmapDrawable
                && Color.red(((BitmapDrawable) ((ImageView) pack.findViewById(R.id.img)).getDrawable()).getBitmap().getPixel(0, 0)) > 200);
        Finger.tap(pack);
        final RecyclerView[] grid = new RecyclerView[1];
        waitUntil(() -> {
            for (int i = 0; i < picker.viewPager.getChildCount(); i++) {
                RecyclerView page = (RecyclerView) picker.viewPager.getChildAt(i).findViewById(R.id.S);
                // the page shown, not one the pager keeps beside it
                int[] at = new int[2];
                page.getLocationInWindow(at);
                if (page.getChildCount() > 1 && at[0] >= 0 && at[0] < window.getWidth()) {
                    grid[0] = page;
                }
            }
            return grid[0] != null;
        });
        return grid[0];
    }

    @Test
    public void stickerPickersOpenAllFeaturesOpensTheSubscriptionPageWhichAnswersUnpaid() throws Exception {
        ImageAdapterActivity editor = open();
        cancel(editor);
        TextView header = openStickerPack(editor).getChildAt(0).findViewById(R.id.subscribeButton);
        assertEquals("Open all features", header.getText().toString());
        Finger.tap(header);
        Intent billing = shadowOf(editor).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), billing.getComponent().getClassName());
        SubscribeActivity page = Robolectric.buildActivity(SubscribeActivity.class, billing).setup().get();
        page.finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }

    @Test
    public void stickerFromTheLocalPacksMovesByFingerIsDrawnOnOkAndDroppedOnCancel() throws Exception {
        ImageAdapterActivity editor = open();
        final ScreenControl screen = screen(editor);
        cancel(editor);
        Bitmap original = screen.getCurrentBitmap().copy(Bitmap.Config.ARGB_8888, false);
        pickSticker(editor);
        cancel(editor);
        assertTrue(screen.getPendingItems().isEmpty());
        assertTrue(original.sameAs(screen.getCurrentBitmap()));

        pickSticker(editor);
        // the sticker sits in the middle of the photo; a finger drags it 90 px right and down
        FaceFrame sticker = screen.getPendingItems().get(0);
        float[] centre = {sticker.getBitmap().getWidth() / 2f, sticker.getBitmap().getHeight() / 2f};
        sticker.getImageMatrix().mapPoints(centre);
        int[] at = new int[2];
        sticker.getView().getLocationInWindow(at);
        Finger.drag(editor.getWindow().getDecorView(), at[0] + centre[0], at[1] + centre[1],
                at[0] + centre[0] + 90, at[1] + centre[1] + 90, 3);
        float[] moved = {sticker.getBitmap().getWidth() / 2f, sticker.getBitmap().getHeight() / 2f};
        sticker.getImageMatrix().mapPoints(moved);
        assertEquals(centre[0] + 90, moved[0], 1);
        assertEquals(centre[1] + 90, moved[1], 1);
        ok(editor);
        assertTrue(screen.getPendingItems().isEmpty());
        assertFalse(original.sameAs(screen.getCurrentBitmap()));
    }

    @Test
    public void filterTappedInTheMenuChangesThePhotoTheSliderSetsItsStrengthAndOkKeepsIt() throws Exception {
        ImageAdapterActivity editor = open();
        final ScreenControl screen = screen(editor);
        final int x = screen.getCurrentBitmap().getWidth() / 4;
        final int y = screen.getCurrentBitmap().getHeight() / 2;
        final EffectMenuLayout menu = editor.mLayoutController.getEffectMenu();
        // the list loads in the background, then selects its first entry
        waitUntil(() -> menu.filterAdapter.getCount() > 1 && menu.getPreviewView().getBitmap() != null);
        final Bitmap first = menu.getPreviewView().getBitmap();
        Finger.tap(menu.gallery.getChildAt(menu.selectedPosition + 1));
        waitUntil(() -> menu.getPreviewView().getBitmap() != first
                && Math.abs(grey(menu.getPreviewView().getBitmap(), x, y) - DARK) > 8);
        int filtered = grey(menu.getPreviewView().getBitmap(), x, y);

        slide(menu.alphaBar.getSeekBar(), 0.5);
        assertEquals(0.5f, menu.getPreviewView().getImageView().getAlpha(), 0.02f);

        ok(editor);
        int kept = grey(screen.getCurrentBitmap(), x, y);
        assertEquals((filtered + DARK) / 2f, kept, 4);
    }

    @Test
    public void everyFilterCategoryShowsItsFullList() throws Exception {
        ImageAdapterActivity editor = open();
        final EffectMenuLayout menu = editor.mLayoutController.getEffectMenu();
        // classic, scene, art, then back to portrait
        for (int i = 1; i <= menu.productTypes.length; i++) {
            int category = i % menu.productTypes.length;
            // each list's load runs at once where it is started, as the quickest worker would
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            Finger.tap(menu.filterSelector.findViewById(category));
            ShadowPausedAsyncTask.overrideExecutor(null);
            waitUntil(() -> !menu.filterAdapter.loading);
            int entries = editor.getResources().obtainTypedArray(menu.effectConfigIds[category]).length();
            assertEquals(entries, menu.filterAdapter.getCount());
        }
    }

    /** Saves the photo with the top bar's save button and reads the file written. */
    private static Bitmap save(ImageAdapterActivity editor) throws InterruptedException {
        final ImageAdapterActivity shown = editor;
        Finger.tap(editor.mLayoutController.getTopBarLayout().findViewWithTag("right"));
        waitUntil(() -> shadowOf(shown).peekNextStartedActivity() != null);
        Intent result = shadowOf(editor).getNextStartedActivity();
        return BitmapFactory.decodeFile(Uri.parse(result.getStringExtra("share_uri")).getPath());
    }

    /**
     * Whether, at a quarter and at three quarters of the width, the band around the middle row
     * (where stroke() draws) holds a pixel of the colour asked for.
     */
    private static boolean strokeShows(Bitmap photo, IntPredicate colour) {
        for (int x : new int[] {photo.getWidth() / 4, photo.getWidth() * 3 / 4}) {
            boolean found = false;
            for (int y = photo.getHeight() * 2 / 5; y < photo.getHeight() * 3 / 5; y++) {
                found |= colour.test(photo.getPixel(x, y));
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void thirdScrawlBrushTappedInItsListDrawsIntoTheSavedPhoto() throws Exception {
        ImageAdapterActivity editor = open();
        final ScreenControl screen = screen(editor);
        openTab(editor, 3);
        final ScrawlEffect scrawl = (ScrawlEffect) screen.effect;
        waitUntil(() -> scrawl.brushEffect != null);
        Finger.tap(scrawl.barLayout.mosaicList.viewPager.getChildAt(0).findViewById(R.id.iv_3));
        int width = screen.getCurrentBitmap().getWidth();
        int height = screen.getCurrentBitmap().getHeight();
        // three strokes, from a sixth of the height down to the middle
        for (int row = 1; row <= 3; row++) {
            stroke(editor, 0, width - 1, height * row / 6f);
        }
        ok(editor);
        // the third brush glows in #FFD700 (the first pen draws in #FF6A6A); its third stroke
        // draws the same hollow glowing line as its first
        Bitmap saved = save(editor);
        assertTrue(strokeShows(saved, p -> Color.green(p) > 180 && Color.blue(p) < 60));
        int first = goldAcross(saved, saved.getHeight() / 6);
        int third = goldAcross(saved, saved.getHeight() / 2);
        assertTrue(first > 0);
        assertTrue(first + " then " + third, Math.abs(first - third) <= 2);
    }

    /** How many pixels of the middle column, within a twelfth of the height of row, are gold. */
    private static int goldAcross(Bitmap photo, int row) {
        int count = 0;
        for (int y = row - photo.getHeight() / 12; y < row + photo.getHeight() / 12; y++) {
            int p = photo.getPixel(photo.getWidth() / 2, y);
            count += Color.red(p) > Color.blue(p) + 60 ? 1 : 0;
        }
        return count;
    }

    @Test
    public void downloadedStampBrushStrokeIsInTheSavedPhoto() throws Exception {
        // the download singleton would keep an earlier test's app, and with it that app's
        // backend; the brush list, kept for the process, is fetched with the store's on first use
        DownloadManager.instance = null;
        ScrawDrawEffect.sharedBrushes = null;
        TestBackend backend = new TestBackend();
        try {
            ImageAdapterActivity editor = open();
            final ScreenControl screen = screen(editor);
            openTab(editor, 3);
            final ScrawlEffect scrawl = (ScrawlEffect) screen.effect;
            // the store's brushes join the list once the server has answered
            waitUntil(() -> scrawl.brushEffect != null && scrawl.brushEffect.items.size() > 6);
            Finger.tap(scrawl.barLayout.mosaicList.viewPager.getChildAt(0).findViewById(R.id.iv_7));
            // the stamp brush (the store's "Dots", #3C3CC8 stamps) is built once its download is in
            waitUntil(() -> screen.getBrushView().getmDrawState() instanceof BitmapArrayBrush);
            stroke(editor, 0, screen.getCurrentBitmap().getWidth() - 1);
            ok(editor);
            Bitmap saved = save(editor);
            int pixel = saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2);
            assertTrue(Color.blue(pixel) > Color.red(pixel) + 60);
        } finally {
            backend.stop();
        }
    }

    @Test
    public void mosaicPatternTappedInItsListShowsInTheSavedPhoto() throws Exception {
        ImageAdapterActivity editor = open();
        final ScreenControl screen = screen(editor);
        openTool(editor, 6);
        final MosaicEffect mosaic = (MosaicEffect) screen.effect;
        waitUntil(() -> mosaic.mAdapter != null && screen.getBrushView().getmDrawState() != null);
        // the blur is the default; the third brush paints the tiled pattern
        Finger.tap(((ViewGroup) mosaic.mMenuLayout.mosaicList.viewPager.getChildAt(0)).getChildAt(2));
        waitUntil(() -> screen.getBrushView().getmDrawState() instanceof RepeatShaderPainter);
        stroke(editor, 0, screen.getCurrentBitmap().getWidth() - 1);
        ok(editor);
        // the pattern is banner_scrawl, #68C45F
        assertTrue(strokeShows(save(editor), p -> Color.green(p) > Color.red(p) + 60 && Color.green(p) > Color.blue(p) + 60));
    }
}
