package cn.garrilix.motu.effectlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.BitmapArrayBrush;
import app.editor.ClickThrottle;
import app.editor.DownloadManager;
import app.editor.EffectToolbar;
import app.editor.RepeatShaderPainter;
import app.editor.ScreenControl;

import cn.garrilix.lib.utils.CounterDoubleClick;
import cn.garrilix.motu.decoration.model.AddingDecorationEffect;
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
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import stubs.server.TestBackend;

/**
 * The garrilix editor's tools, each opened from the editor as the program opens it, on a picture
 * whose left half is dark grey and right half light grey.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        editor.mLayoutController.okButton.performClick();
        idle();
    }

    /**
     * Leaves the filter menu the editor opens with and opens the edit tab's tool at position
     * (0 crop, 1 remover, 2 rotate, 3 tone, 4 blur, 5 water, 6 mosaic).
     */
    private static void openTool(ImageAdapterActivity editor, int position) {
        editor.mLayoutController.cancelButton.performClick();
        ((ViewGroup) editor.findViewById(R.id.tab_layout)).findViewById(1).performClick();
        idle();
        EffectToolbar toolbar = (EffectToolbar) action(editor);
        toolbar.gallery.performItemClick(null, position, position);
        idle();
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
        bar.cropScaleList.performItemClick(null, 1, 1);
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
        menu.getButtonBar().getChildAt(1).performClick();
        assertEquals(height, screen(editor).getCurrentBitmap().getWidth());
        assertEquals(width, screen(editor).getCurrentBitmap().getHeight());
        ok(editor);
        assertEquals(height, screen(editor).getCurrentBitmap().getWidth());
        assertTrue(undo.isEnabled());
    }

    @Test
    public void toneBrightnessChangesThePhotoAndCancelDropsIt() throws Exception {
        ImageAdapterActivity editor = open();
        openTool(editor, 3);
        ToneMenuLayout menu = (ToneMenuLayout) action(editor);
        TwoWaysRangeSeekBar brightness = (TwoWaysRangeSeekBar) menu.findViewById(R.id.brightness_degree_layout);
        brightness.listener.onStopTrackingTouch(brightness, 30);
        assertTrue(grey(screen(editor).getCurrentBitmap(), 10, 10) > DARK + 40);

        editor.mLayoutController.cancelButton.performClick();
        final ScreenControl screen = screen(editor);
        waitUntil(() -> grey(screen.getCurrentBitmap(), 10, 10) == DARK);
    }

    @Test
    public void blurKeepsTheCircleSharpAndBlursAroundIt() throws Exception {
        ImageAdapterActivity editor = open();
        openTool(editor, 4);
        action(editor).findViewById(R.id.blur_by_circle).performClick();
        final ViewGroup layers = screen(editor).getParentLayout();
        waitUntil(() -> {
            Bitmap mask = ((BitmapDrawable) ((ImageView) layers.getChildAt(layers.getChildCount() - 1)).getDrawable()).getBitmap();
            return Color.alpha(mask.getPixel(mask.getWidth() / 2, mask.getHeight() / 2)) == 0
                    && Color.alpha(mask.getPixel(0, 0)) == 255;
        });
    }

    /** Draws one finger stroke across the photo at mid height, in photo pixels. */
    private static void stroke(ImageAdapterActivity editor, float fromX, float toX) {
        stroke(editor, fromX, toX, screen(editor).getCurrentBitmap().getHeight() / 2f);
    }

    /** Draws one finger stroke across the photo at row y, in photo pixels. */
    private static void stroke(ImageAdapterActivity editor, float fromX, float toX, float y) {
        ScreenControl screen = screen(editor);
        float[] points = {fromX, y, (fromX + toX) / 2, y, toX, y};
        Matrix matrix = new Matrix(screen.getGroundImage().getImageMatrix());
        matrix.mapPoints(points);
        View view = screen.getGroundImage().getImageView();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(100, 100 + 200 * i, actions[i], points[2 * i], points[2 * i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            idle();
        }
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
        editor.mLayoutController.cancelButton.performClick();
        ((ViewGroup) editor.findViewById(R.id.tab_layout)).findViewById(3).performClick();
        idle();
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
        stroke(editor, width / 4, width * 3 / 4);
        waitUntil(() -> undo.isEnabled());
        // the spot takes the light grey around it; the corner, far from the stroke, stays as it was
        assertEquals(LIGHT, grey(screen.getCurrentBitmap(), x, y), 8);
        assertEquals(corner, screen.getCurrentBitmap().getPixel(0, 0));

        editor.findViewById(R.id.undo_layout).performClick();
        waitUntil(() -> grey(screen.getCurrentBitmap(), x, y) == spot);
    }

    @Test
    public void waterReflectionAddsTheMirroredHalfAndOkKeepsIt() throws Exception {
        ImageAdapterActivity editor = open();
        final ScreenControl screen = screen(editor);
        final int width = screen.getCurrentBitmap().getWidth();
        final int height = screen.getCurrentBitmap().getHeight();
        openTool(editor, 5);
        // the reflection goes below the photo at first: the picture becomes twice as tall for its width
        waitUntil(() -> Math.abs(screen.getCurrentBitmap().getHeight() * width
                - 2 * height * screen.getCurrentBitmap().getWidth()) <= 2 * width);
        ok(editor);
        Bitmap result = screen.getCurrentBitmap();
        assertEquals(DARK, grey(result, result.getWidth() / 4, result.getHeight() / 4));
        // the mirrored dark half, lightened by the reflection's white
        int mirrored = grey(result, result.getWidth() / 4, result.getHeight() * 3 / 4);
        assertTrue(mirrored > DARK && mirrored < LIGHT);
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Opens the sticker tab and taps the first sticker of the first local pack. */
    private static void pickSticker(ImageAdapterActivity editor) throws InterruptedException {
        ((ViewGroup) editor.findViewById(R.id.tab_layout)).findViewById(2).performClick();
        idle();
        final StickerPicker picker = ((AddingDecorationEffect) screen(editor).effect).stickerPicker;
        waitUntil(() -> picker.isShowing() && picker.stickerAdapter.getItemCount() > 0);
        // the pager shows once a pack is tapped in the pack list
        final View window = picker.getWindow().getDecorView();
        layout(window);
        picker.stickerList.getChildAt(picker.stickerList.getChildCount() - 1).performClick();
        idle();
        layout(window);
        final RecyclerView[] grid = new RecyclerView[1];
        waitUntil(() -> {
            layout(window);
            for (int i = 0; i < picker.viewPager.getChildCount(); i++) {
                RecyclerView page = (RecyclerView) picker.viewPager.getChildAt(i).findViewById(R.id.S);
                if (page.getChildCount() > 1) {
                    grid[0] = page;
                }
            }
            return grid[0] != null;
        });
        // the header comes first
        grid[0].getChildAt(1).performClick();
        final ScreenControl screen = screen(editor);
        waitUntil(() -> !screen.getPendingItems().isEmpty());
    }

    @Test
    public void stickerFromTheLocalPacksIsDrawnOnOkAndDroppedOnCancel() throws Exception {
        ImageAdapterActivity editor = open();
        final ScreenControl screen = screen(editor);
        editor.mLayoutController.cancelButton.performClick();
        idle();
        Bitmap original = screen.getCurrentBitmap().copy(Bitmap.Config.ARGB_8888, false);
        pickSticker(editor);
        editor.mLayoutController.cancelButton.performClick();
        idle();
        assertTrue(screen.getPendingItems().isEmpty());
        assertTrue(original.sameAs(screen.getCurrentBitmap()));

        pickSticker(editor);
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
        final int position = menu.selectedPosition + 1;
        menu.gallery.performItemClick(null, position, position);
        waitUntil(() -> menu.getPreviewView().getBitmap() != first
                && Math.abs(grey(menu.getPreviewView().getBitmap(), x, y) - DARK) > 8);
        int filtered = grey(menu.getPreviewView().getBitmap(), x, y);

        TwoWaysRangeSeekBar strength = menu.alphaBar.getSeekBar();
        strength.setProgress(50);
        strength.listener.onStopTrackingTouch(strength, 50);
        assertEquals(0.5f, menu.getPreviewView().getImageView().getAlpha(), 0.01f);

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
            menu.filterSelector.findViewById(category).performClick();
            ShadowPausedAsyncTask.overrideExecutor(null);
            waitUntil(() -> !menu.filterAdapter.loading);
            int entries = editor.getResources().obtainTypedArray(menu.effectConfigIds[category]).length();
            assertEquals(entries, menu.filterAdapter.getCount());
        }
    }

    /**
     * Taps the middle of a view where it shows on the screen, through the window as a finger
     * does, so the tap reaches the view only if it has a place there. The window must be laid
     * out.
     */
    private static void tap(ImageAdapterActivity editor, View view) {
        View window = editor.getWindow().getDecorView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(100, 100, action, x, y, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** Saves the photo with the top bar's save button and reads the file written. */
    private static Bitmap save(ImageAdapterActivity editor) throws InterruptedException {
        final ImageAdapterActivity shown = editor;
        editor.mLayoutController.getTopBarLayout().findViewWithTag("right").performClick();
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
        editor.mLayoutController.cancelButton.performClick();
        ((ViewGroup) editor.findViewById(R.id.tab_layout)).findViewById(3).performClick();
        idle();
        final ScrawlEffect scrawl = (ScrawlEffect) screen.effect;
        waitUntil(() -> scrawl.brushEffect != null);
        layout(editor.getWindow().getDecorView());
        tap(editor, scrawl.barLayout.mosaicList.viewPager.getChildAt(0).findViewById(R.id.iv_3));
        int width = screen.getCurrentBitmap().getWidth();
        int height = screen.getCurrentBitmap().getHeight();
        for (int row = 1; row <= 3; row++) {
            stroke(editor, 0, width - 1, height * row / 4f);
        }
        ok(editor);
        // the third brush glows in #FFD700 (the first pen draws in #FF6A6A); its third stroke
        // draws the same hollow glowing line as its first
        Bitmap saved = save(editor);
        assertTrue(strokeShows(saved, p -> Color.green(p) > 180 && Color.blue(p) < 60));
        int first = goldAcross(saved, saved.getHeight() / 4);
        assertTrue(first > 0);
        assertTrue(first + " then " + goldAcross(saved, saved.getHeight() * 3 / 4), Math.abs(first - goldAcross(saved, saved.getHeight() * 3 / 4)) <= 2);
    }

    /** How many pixels of the middle column, within an eighth of the height of row, are gold. */
    private static int goldAcross(Bitmap photo, int row) {
        int count = 0;
        for (int y = row - photo.getHeight() / 8; y < row + photo.getHeight() / 8; y++) {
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
            editor.mLayoutController.cancelButton.performClick();
            ((ViewGroup) editor.findViewById(R.id.tab_layout)).findViewById(3).performClick();
            idle();
            final ScrawlEffect scrawl = (ScrawlEffect) screen.effect;
            // the store's brushes join the list once the server has answered
            waitUntil(() -> scrawl.brushEffect != null && scrawl.brushEffect.items.size() > 6);
            layout(editor.getWindow().getDecorView());
            tap(editor, scrawl.barLayout.mosaicList.viewPager.getChildAt(0).findViewById(R.id.iv_7));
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
        layout(editor.getWindow().getDecorView());
        // the blur is the default; the third brush paints the tiled pattern
        tap(editor, ((ViewGroup) mosaic.mMenuLayout.mosaicList.viewPager.getChildAt(0)).getChildAt(2));
        waitUntil(() -> screen.getBrushView().getmDrawState() instanceof RepeatShaderPainter);
        stroke(editor, 0, screen.getCurrentBitmap().getWidth() - 1);
        ok(editor);
        // the pattern is banner_scrawl, #68C45F
        assertTrue(strokeShows(save(editor), p -> Color.green(p) > Color.red(p) + 60 && Color.green(p) > Color.blue(p) + 60));
    }
}
