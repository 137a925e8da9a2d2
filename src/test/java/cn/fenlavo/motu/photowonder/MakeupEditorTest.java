package cn.fenlavo.motu.photowonder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.selfie.beautycam.camera.makeup.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import app.editor.ImageCacheManager;
import app.editor.ImageEditor;
import app.editor.MakeupFlow;
import cn.fenlavo.motu.effectlib.Effect;
import cn.fenlavo.motu.effectlib.EffectModal;
import cn.fenlavo.motu.effectlib.GlobalMakeupEffect;
import cn.fenlavo.motu.effectlib.PartialSkinSmoothEffect;
import cn.fenlavo.motu.layout.DegreeBarLayout;
import cn.garrilix.motu.Finger;
import cn.garrilix.motu.resultpage.SingleCardResultActivity;

/**
 * The makeup, beauty and body editor, opened the way the home page opens it (MakeupFlow) on a
 * photo written for the test: a soft gradient with a noisy square in the middle.
 */
@RunWith(RobolectricTestRunner.class)
public class MakeupEditorTest {
    private static final int SIZE = 1000;
    private static final int BEAUTY_TAB = 1;
    private static final int BODY_TAB = 2;

    private File photo;

    @Before
    public void setUp() throws Exception {
        // The editor closes at once without mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The smallest photo size setting: photos open at 1000 x 1000 at most.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit()
                .putInt("img_size_ind", 0).commit();
        photo = writePhoto();
        // The click throttle is a process-wide singleton whose release runs on the main looper; a
        // test ending within its half second would leave it taken for the next one.
        app.editor.ClickThrottle.instance = null;
        // Likewise the screen size cache, which a test on another screen would leave behind.
        app.editor.ScreenSize.screenWidth = 0;
        app.editor.ScreenSize.screenHeight = 0;
    }

    private static int gradient(int x, int y) {
        return 0xff000000 | (x * 255 / SIZE) << 16 | (y * 255 / SIZE) << 8 | 0x80;
    }

    private static File writePhoto() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                boolean noisy = Math.abs(x - 500) < 100 && Math.abs(y - 500) < 100;
                bitmap.setPixel(x, y, noisy ? ((x + y) % 2 == 0 ? 0xff202020 : 0xffe0e0e0) : gradient(x, y));
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, 500);
    }

    /** Runs the main looper until condition holds, at most tries times; work off it runs meanwhile. */
    private static void waitFor(BooleanSupplier condition, int tries) throws InterruptedException {
        for (int i = 0; i < tries && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sum of the differences between neighbouring pixels around the middle of bitmap. */
    private static long roughness(Bitmap bitmap) {
        long sum = 0;
        for (int x = 490; x < 510; x++) {
            sum += Math.abs((bitmap.getPixel(x, 500) & 0xff) - (bitmap.getPixel(x + 1, 500) & 0xff));
        }
        return sum;
    }

    /** Opens the photo through MakeupFlow on the given tab and item and waits for it. */
    private ImageAdapterActivity open(int tab, int item) throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MakeupFlow.startWithRecommend(home, photo.getPath(), 2, 0, tab, item);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageAdapterActivity.class.getName(), intent.getComponent().getClassName());
        return start(intent);
    }

    private static ImageAdapterActivity start(Intent intent) throws Exception {
        final ImageAdapterActivity editor = Robolectric.buildActivity(ImageAdapterActivity.class, intent)
                .setup().get();
        waitFor(() -> editor.controller.getEffectState().getMainBitmap() != null);
        return editor;
    }

    /** Taps the tool of the given class in the shown tab's list. */
    private static Effect tapTool(ImageAdapterActivity editor, String className) throws Exception {
        AdapterView<?> menu = editor.findViewById(R.id.subMenuList);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (className.equals(((EffectModal) menu.getAdapter().getItem(i)).getClassName())) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            }
        }
        waitFor(() -> false);
        return editor.controller.getEffectState().effect;
    }

    /** Presses and lifts a finger on the image at a bitmap point, as the tool's view sees it. */
    private static void tapImage(Effect effect, float x, float y, Runnable whilePressed) {
        float[] point = {x, y};
        effect.getGroundImage().getMatrix().mapPoints(point);
        View view = effect.getGroundImage().getImageView();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        whilePressed.run();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, point[0], point[1], 0));
    }

    /** The OK (right) or cancel (left) button of the tool's top bar. */
    private static View toolButton(Activity editor, int rule) {
        ViewGroup bar = editor.findViewById(R.id.effectTopBar);
        for (int i = 0; ; i++) {
            View child = bar.getChildAt(i);
            if (((RelativeLayout.LayoutParams) child.getLayoutParams()).getRules()[rule] != 0) {
                return child;
            }
        }
    }

    private static void clickOk(Activity editor) throws Exception {
        SystemClock.sleep(1000);
        Finger.tap(toolButton(editor, RelativeLayout.ALIGN_PARENT_RIGHT));
        waitFor(() -> false);
    }

    private static void clickSave(Activity editor) {
        Finger.tap((View) editor.findViewById(R.id.mainTopBar).findViewById(R.id.topBarText).getParent());
    }

    /** Smooths the middle of the photo with the beauty tab's skin brush and keeps the result. */
    private ImageAdapterActivity smoothMiddle() throws Exception {
        ImageAdapterActivity editor = open(BEAUTY_TAB, 0);
        Effect smooth = tapTool(editor, "PartialSkinSmoothEffect");
        // The brush's guide opens on its first use.
        shadowOf(editor).getNextStartedActivity();
        long before = roughness(editor.controller.getEffectState().getMainBitmap());
        tapImage(smooth, 500, 500, () -> { });
        // The brush works off the main thread; OK keeps what it has drawn by then.
        waitFor(() -> roughness(editor.controller.getEffectState().getMainBitmap()) < before / 2, 3000);
        clickOk(editor);
        return editor;
    }

    @Test
    public void opensThePhotoOnTheChosenTabAndSwitchesTabs() throws Exception {
        ImageAdapterActivity editor = open(BEAUTY_TAB, 0);
        Bitmap shown = editor.controller.getEffectState().getMainBitmap();
        assertEquals(SIZE, shown.getWidth());
        assertEquals(gradient(800, 250), shown.getPixel(800, 250));
        assertTrue(editor.findViewById(R.id.beautyTab).isSelected());
        assertTrue(tapTool(editor, "PartialSkinSmoothEffect") instanceof PartialSkinSmoothEffect);

        Finger.tap(toolButton(editor, RelativeLayout.ALIGN_PARENT_LEFT));
        waitFor(() -> false);
        Finger.tap(editor.findViewById(R.id.bodyTab));
        waitFor(() -> false);
        AdapterView<?> menu = editor.findViewById(R.id.subMenuList);
        assertEquals("LongLegEffect", ((EffectModal) menu.getAdapter().getItem(0)).getClassName());
    }

    @Test
    public void skinBrushSmoothsUnderTheFingerShowsTheZoomAndTheGuide() throws Exception {
        ImageAdapterActivity editor = open(BEAUTY_TAB, 0);
        long before = roughness(editor.controller.getEffectState().getMainBitmap());
        Effect smooth = tapTool(editor, "PartialSkinSmoothEffect");
        // The first use of the brush explains it.
        assertEquals(BeautifyGuideActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        final View zoom = editor.findViewById(R.id.zoomFrameLeft);
        final boolean[] zoomShown = new boolean[2];
        tapImage(smooth, 500, 500, () -> zoomShown[0] = zoom.getVisibility() == View.VISIBLE
                || editor.findViewById(R.id.zoomFrameRight).getVisibility() == View.VISIBLE);
        assertTrue(zoomShown[0]);
        clickOk(editor);

        Bitmap edited = editor.controller.getEffectState().getMainBitmap();
        assertTrue(roughness(edited) < before / 2);
        assertEquals(gradient(100, 100), edited.getPixel(100, 100));
    }

    @Test
    public void saveWritesThePhotoAndOpensTheResultPage() throws Exception {
        ImageAdapterActivity editor = smoothMiddle();
        clickSave(editor);
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null, 6000);

        Intent result = shadowOf(editor).getNextStartedActivity();
        assertEquals(SingleCardResultActivity.class.getName(), result.getComponent().getClassName());
        File saved = new File(Uri.parse(result.getStringExtra("share_uri")).getPath());
        Bitmap written = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(SIZE, written.getWidth());
        assertTrue(roughness(written) < roughness(BitmapFactory.decodeFile(photo.getPath())) / 2);
        // Saved: back now leaves without asking.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void undoAndRedoStepThroughTheKeptEdits() throws Exception {
        ImageAdapterActivity editor = smoothMiddle();
        long smoothed = roughness(editor.controller.getEffectState().getMainBitmap());

        Finger.tap(editor.findViewById(R.id.undoButton));
        waitFor(() -> editor.controller.getEffectState().getMainBitmap().getPixel(500, 500) == 0xff202020, 1000);
        assertEquals(0xff202020, editor.controller.getEffectState().getMainBitmap().getPixel(500, 500));
        // Taps closer than half a second apart are dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Finger.tap(editor.findViewById(R.id.redoButton));
        // The steps are kept as JPEG files, so redo brings the smoothing back give or take a level.
        waitFor(() -> roughness(editor.controller.getEffectState().getMainBitmap()) < smoothed * 2, 1000);
        assertTrue(roughness(editor.controller.getEffectState().getMainBitmap()) < smoothed * 2);
    }

    /** Keeps the background work of the AsyncTasks started from now on, so they stay running until released. */
    private static List<Runnable> holdBackgroundWork() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Runs the held work in the order it was started and lets its results reach the main thread. */
    private static void release(List<Runnable> held) throws InterruptedException {
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable work : held) {
            work.run();
        }
        waitFor(() -> false, 5);
    }

    /** A bitmap of the shown photo's size in one colour. */
    private static Bitmap filled(ImageEditor state, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(state.getMainBitmap().getWidth(), state.getMainBitmap().getHeight(),
                Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    /** Whether the editor shows colour in the middle, give or take the JPEG a step is kept as. */
    private static boolean shows(ImageEditor state, int colour) {
        Bitmap shown = state.getMainBitmap();
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        return Math.abs(Color.red(pixel) - Color.red(colour)) < 24 && Math.abs(Color.green(pixel) - Color.green(colour)) < 24
                && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 24;
    }

    /** Keeps bitmap as step's photo and waits until the keeping has ended. */
    private static void keep(ImageCacheManager step, Bitmap bitmap) throws InterruptedException {
        List<Runnable> held = holdBackgroundWork();
        step.saveAsync(bitmap);
        release(held);
    }

    @Test
    public void aStepAskedForWhileItIsStillBeingKeptShowsOnceKept() throws Exception {
        ImageAdapterActivity editor = open(BEAUTY_TAB, 0);
        ImageEditor state = editor.controller.getEffectState();
        ImageCacheManager step = new ImageCacheManager(0, state);
        List<Runnable> held = holdBackgroundWork();
        step.saveAsync(filled(state, Color.RED));
        // asked for while its keeping runs: a wait dialog shows until the photo is kept
        step.restoreSavedBitmap();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());

        release(held);
        waitFor(() -> shows(state, Color.RED), 1000);
        assertFalse(wait.isShowing());
        assertTrue(shows(state, Color.RED));
    }

    @Test
    public void aStepKeptAgainWhileTheFirstKeepingRunsGivesBackTheLatest() throws Exception {
        ImageAdapterActivity editor = open(BEAUTY_TAB, 0);
        ImageEditor state = editor.controller.getEffectState();
        ImageCacheManager step = new ImageCacheManager(0, state);
        List<Runnable> held = holdBackgroundWork();
        step.saveAsync(filled(state, Color.RED));
        step.saveAsync(filled(state, Color.BLUE));
        release(held);

        step.restoreSavedBitmap();
        waitFor(() -> shows(state, Color.RED) || shows(state, Color.BLUE), 1000);
        assertTrue(shows(state, Color.BLUE));
    }

    @Test
    public void aStepKeptAgainAfterItWasShownGivesBackTheNewPhoto() throws Exception {
        ImageAdapterActivity editor = open(BEAUTY_TAB, 0);
        ImageEditor state = editor.controller.getEffectState();
        ImageCacheManager step = new ImageCacheManager(0, state);
        keep(step, filled(state, Color.RED));
        step.restoreSavedBitmap();
        waitFor(() -> shows(state, Color.RED), 1000);
        assertTrue(shows(state, Color.RED));

        keep(step, filled(state, Color.BLUE));
        step.restoreSavedBitmap();
        waitFor(() -> !shows(state, Color.RED), 1000);
        assertTrue(shows(state, Color.BLUE));
    }

    @Test
    public void aGalleryCallerGetsTheSavedPhotoBack() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MakeupFlow.startWithRecommend(home, photo.getPath(), 2, 0, BEAUTY_TAB, 0);
        Intent intent = shadowOf(home).getNextStartedActivity().putExtra("IsFromGallery", true);
        ImageAdapterActivity editor = start(intent);
        Effect smooth = tapTool(editor, "PartialSkinSmoothEffect");
        shadowOf(editor).getNextStartedActivity();
        long before = roughness(editor.controller.getEffectState().getMainBitmap());
        tapImage(smooth, 500, 500, () -> { });
        waitFor(() -> roughness(editor.controller.getEffectState().getMainBitmap()) < before / 2, 3000);
        clickOk(editor);

        clickSave(editor);
        waitFor(editor::isFinishing, 6000);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        String saved = shadowOf(editor).getResultIntent().getStringExtra("ReturnUrl");
        Bitmap written = BitmapFactory.decodeFile(Uri.parse(saved).getPath());
        assertTrue(roughness(written) < before / 2);
    }

    @Test
    public void backAfterAnEditAsksAndDiscardCloses() throws Exception {
        ImageAdapterActivity editor = smoothMiddle();
        editor.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor(() -> false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertFalse(editor.isFinishing());
        dialog.findViewById(R.id.dialog_title_discard).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longLegStretchesTheChosenBandAndKeepsItOnOk() throws Exception {
        ImageAdapterActivity editor = open(BODY_TAB, 0);
        tapTool(editor, "LongLegEffect");
        // A finger at the top of the vertical bar asks for the longest legs (on a bar laid out
        // flat, the top would ask for the shortest).
        View bar = editor.findViewById(R.id.verticalDegreeSeekBar);
        float[] centre = Finger.centre(bar);
        Finger.tapAt(bar.getRootView(), centre[0], centre[1] - bar.getHeight() / 2f + 1);
        waitFor(() -> false);
        clickOk(editor);

        Bitmap edited = editor.controller.getEffectState().getMainBitmap();
        assertEquals(SIZE, edited.getWidth());
        assertTrue(edited.getHeight() > SIZE);
        // Above the band nothing moves.
        assertEquals(gradient(800, 10), edited.getPixel(800, 10));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longLegAtTheBottomOfTheBarShortensTheChosenBandToItsLeast() throws Exception {
        ImageAdapterActivity editor = open(BODY_TAB, 0);
        tapTool(editor, "LongLegEffect");
        View bar = editor.findViewById(R.id.verticalDegreeSeekBar);
        float[] centre = Finger.centre(bar);
        Finger.tapAt(bar.getRootView(), centre[0], centre[1] + bar.getHeight() / 2f - 1);
        waitFor(() -> false);
        clickOk(editor);

        // The bottom of the bar asks for the shortest legs: the photo shrinks to its least
        // height, four fifths of it.
        Bitmap edited = editor.controller.getEffectState().getMainBitmap();
        assertEquals(SIZE, edited.getWidth());
        assertEquals(SIZE * 4 / 5, edited.getHeight(), 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bustToolPutsTheCleavageStickerOnThePhoto() throws Exception {
        ImageAdapterActivity editor = open(BODY_TAB, 0);
        tapTool(editor, "PartialBoobsEnlargeEffect");
        SystemClock.sleep(1000);
        Finger.tap(editor.findViewById(R.id.show_cleavage));
        waitFor(() -> false);
        clickOk(editor);

        // The sticker (a plain placeholder of colour 0xc08070) lands half opaque on the middle.
        int middle = editor.controller.getEffectState().getMainBitmap().getPixel(500, 500);
        assertTrue(Integer.toHexString(middle), (middle >> 16 & 0xff) > 0x60 && (middle >> 16 & 0xff) > (middle & 0xff) + 0x20);
        assertEquals(gradient(100, 100), editor.controller.getEffectState().getMainBitmap().getPixel(100, 100));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void autoBeautyRedoesThePhotoAtTheLevelTheFingerPicks() throws Exception {
        // The tool opens on the level kept last time, 4 here.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit()
                .putInt("autobeautylevel_306", 4).commit();
        ImageAdapterActivity editor = open(BEAUTY_TAB, 0);
        int before = editor.controller.getEffectState().getMainBitmap().getPixel(800, 250);
        tapTool(editor, "GlobalAutoBeautyEffect");
        waitFor(() -> editor.controller.getEffectState().getMainBitmap().getPixel(800, 250) != before, 1000);
        int strong = editor.controller.getEffectState().getMainBitmap().getPixel(800, 250);
        assertTrue(strong != before);

        // Level 2 lies at 40 of the bar's 100.
        View bar = editor.findViewById(R.id.sixDegreeSeekBar);
        float[] centre = Finger.centre(bar);
        Finger.tapAt(bar.getRootView(), centre[0] - bar.getWidth() / 10f, centre[1]);
        waitFor(() -> editor.controller.getEffectState().getMainBitmap().getPixel(800, 250) != strong, 1000);
        int pixel = editor.controller.getEffectState().getMainBitmap().getPixel(800, 250);
        assertTrue(Integer.toHexString(pixel), pixel != strong && pixel != before);
    }

    /** Number of dark pixels on row y of bitmap: the drawn figure's width there. */
    private static int figureWidth(Bitmap bitmap, int y) {
        int width = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            width += (bitmap.getPixel(x, y) & 0xff) < 0x80 ? 1 : 0;
        }
        return width;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void waistBarMovedByFingerNarrowsTheWaistAlone() throws Exception {
        // A dark figure on white: head 180 wide, bust 420 at y 300, waist 220 in the middle (where
        // the guide opens), hips 440 at y 700, legs 300 wide below y 800.
        Bitmap figure = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        figure.eraseColor(0xffffffff);
        Paint dark = new Paint();
        dark.setColor(0xff303030);
        for (int y = 80; y < SIZE; y++) {
            int w = y < 220 ? 180 : y < 250 ? 80 : y < 350 ? 420 : y < 500 ? 420 - (y - 350) * 200 / 150
                    : y < 650 ? 220 + (y - 500) * 220 / 150 : y < 800 ? 440 : 300;
            new Canvas(figure).drawRect(500 - w / 2, y, 500 + w / 2, y + 1, dark);
        }
        try (FileOutputStream out = new FileOutputStream(photo)) {
            figure.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Opened on the body tab's second tool, Waist, as a home page entry opens it.
        ImageAdapterActivity editor = open(BODY_TAB, 1);
        waitFor(() -> editor.findViewById(R.id.auto_degree_bar) != null);
        DegreeBarLayout bar = editor.findViewById(R.id.auto_degree_bar);
        float[] at = Finger.centre(bar.getSeekBar());
        Finger.drag(bar.getRootView(), at[0], at[1], at[0] + bar.getSeekBar().getWidth(), at[1], 10);
        assertEquals(100, bar.getSeekBar().getProgress());
        // The warp runs off the main thread; OK once it shows.
        waitFor(() -> figureWidth(editor.controller.getEffectState().getMainBitmap(), 500) < 200, 1000);
        clickOk(editor);

        Bitmap edited = editor.controller.getEffectState().getMainBitmap();
        int[][] rows = {{150, 180}, {300, 420}, {900, 300}};
        for (int[] row : rows) {
            assertTrue(row[0] + ": " + figureWidth(edited, row[0]), Math.abs(figureWidth(edited, row[0]) - row[1]) <= 3);
        }
        assertTrue("waist: " + figureWidth(edited, 500), figureWidth(edited, 500) < 200);
    }

    /**
     * After a kept edit (Smooth, OK), Compare held shows the original and lifting shows the edit
     * again, on a seek tool (Smooth), Face shape, an Auto/Manual tool (Waist) and Long legs, whose
     * Help and strength bar the finger reaches with both bands near the photo's bottom; the screen
     * draws while Compare is held.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void compareHeldShowsTheOriginalAndLiftingShowsTheEditOnEachKindOfTool() throws Exception {
        ImageAdapterActivity editor = smoothMiddle();
        View edited = editor.findViewById(R.id.mainImage);
        View root = edited.getRootView();
        Runnable drawScreen = () -> root.draw(new Canvas(
                Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        Runnable originalShown = () -> {
            assertEquals(View.GONE, edited.getVisibility());
            drawScreen.run();
        };
        tapTool(editor, "PartialSkinSmoothEffect");
        Finger.hold(editor.findViewById(R.id.btn_original), originalShown);
        assertEquals(View.VISIBLE, edited.getVisibility());
        Finger.tap(toolButton(editor, RelativeLayout.ALIGN_PARENT_LEFT));
        waitFor(() -> false);

        tapTool(editor, "PartialShapeEffect");
        Finger.hold(editor.findViewById(R.id.shape_frame_layout).findViewById(R.id.btn_original), originalShown);
        assertEquals(View.VISIBLE, edited.getVisibility());
        Finger.tap(toolButton(editor, RelativeLayout.ALIGN_PARENT_LEFT));
        waitFor(() -> false);

        Finger.tap(editor.findViewById(R.id.bodyTab));
        waitFor(() -> false);
        tapTool(editor, "PartialShapeWaistEffect");
        assertEquals(View.VISIBLE, edited.getVisibility());
        Finger.hold(editor.findViewById(R.id.compare_view), () -> assertEquals(View.GONE, edited.getVisibility()));
        assertEquals(View.VISIBLE, edited.getVisibility());
        Finger.tap(toolButton(editor, RelativeLayout.ALIGN_PARENT_LEFT));
        waitFor(() -> false);

        tapTool(editor, "LongLegEffect");
        while (shadowOf(editor).getNextStartedActivity() != null) {
            // the pages opened so far
        }
        View bar = editor.findViewById(R.id.verticalDegreeSeekBar);
        float[] barAt = Finger.centre(bar);
        float thumbY = barAt[1] + bar.getHeight() * (0.5f - 17 / 100f);
        // one band down to the photo's bottom (under Help), the other onto the bar's thumb
        float[] band = Finger.centre(editor.findViewById(R.id.bottom_slider));
        Finger.drag(root, 300, band[1], 300, root.getHeight() - 1, 10);
        band = Finger.centre(editor.findViewById(R.id.top_slider));
        Finger.drag(root, 300, band[1], 300, thumbY, 10);
        Finger.tap(editor.findViewById(R.id.guide_btn));
        assertEquals(LongLegGuideActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        Finger.drag(root, barAt[0], thumbY, barAt[0], barAt[1] - bar.getHeight() / 2f + 1, 10);
        assertTrue(((cn.fenlavo.lib.view.TwoWaysRangeSeekBar) bar).getProgress() > 90);
        View legs = editor.findViewById(0xffffff);
        Finger.hold(editor.findViewById(R.id.compare_btn), () -> {
            assertEquals(View.GONE, legs.getVisibility());
            drawScreen.run();
        });
        assertEquals(View.VISIBLE, legs.getVisibility());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void makeupEyeAdjustPageAnswersTheFingerOnHelpAndOk() throws Exception {
        // The face licence is refused, so makeup opens the page where the user marks the eyes.
        ImageAdapterActivity editor = open(0, 0);
        waitFor(() -> editor.controller.getEffectState().effect instanceof GlobalMakeupEffect
                && ((GlobalMakeupEffect) editor.controller.getEffectState().effect).isAdjustMode());
        GlobalMakeupEffect makeup = (GlobalMakeupEffect) editor.controller.getEffectState().effect;
        shadowOf(editor).getNextStartedActivity();
        Finger.tap(editor.findViewById(R.id.question_btn));
        assertEquals(MakeupGuideActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // The undo/redo row lies below the top bar, so OK takes the finger and keeps the marks.
        assertTrue(Finger.centre(editor.findViewById(R.id.redo_container))[1]
                > editor.findViewById(R.id.effectTopBar).getBottom());
        clickOk(editor);
        assertFalse(makeup.isAdjustMode());
    }

    @Test
    public void eyeEnlargeGrowsThePupilUnderTheTapAndUndoTakesItBack() throws Exception {
        // a light photo with a dark pupil of radius 12 in the middle
        Bitmap eye = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                eye.setPixel(x, y, Math.hypot(x - 500, y - 500) <= 12 ? 0xff202020 : 0xffe0e0e0);
            }
        }
        try (FileOutputStream out = new FileOutputStream(photo)) {
            eye.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageAdapterActivity editor = open(BEAUTY_TAB, 0);
        Effect enlarge = tapTool(editor, "PartialEyeEnlargeEffect");
        tapImage(enlarge, 500, 500, () -> { });
        clickOk(editor);

        // The pupil now reaches 13 px out; beyond the tool's radius (25 px) nothing moved.
        Bitmap shown = editor.controller.getEffectState().getMainBitmap();
        assertTrue((shown.getPixel(513, 500) & 0xff) < 0x80);
        assertTrue((shown.getPixel(500, 487) & 0xff) < 0x80);
        for (int d = 26; d < 60; d++) {
            assertEquals(0xffe0e0e0, shown.getPixel(500 + d, 500));
            assertEquals(0xffe0e0e0, shown.getPixel(500, 500 - d));
        }

        Finger.tap(editor.findViewById(R.id.undoButton));
        waitFor(() -> (editor.controller.getEffectState().getMainBitmap().getPixel(513, 500) & 0xff) > 0xc0, 1000);
        assertTrue((editor.controller.getEffectState().getMainBitmap().getPixel(513, 500) & 0xff) > 0xc0);
    }

    @Test
    public void textInputHandsTheBubbleTextInAndOut() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cn.fenlavo.motu.image.text.TextInputActivity.class)
                .putExtra("text_bubble_pre_str", "Hi");
        cn.fenlavo.motu.image.text.TextInputActivity input = Robolectric
                .buildActivity(cn.fenlavo.motu.image.text.TextInputActivity.class, intent).setup().get();
        assertEquals("Hi", input.editText.getText().toString());
        input.editText.append(" there");
        input.findViewById(R.id.text_input_confirm).performClick();
        assertTrue(input.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        assertEquals("Hi there", shadowOf(input).getResultIntent().getStringExtra("text_bubble_pre_str"));
    }

    @Test
    public void timedToastClosesAndTellsItsListenerOnTheMainThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Thread> told = new AtomicReference<>();
        MotuToastDialog toast = MotuToastDialog.createAndShow(activity, R.string.no_face_detected, 0, 50,
                () -> told.set(Thread.currentThread()));
        waitFor(() -> told.get() != null);

        assertEquals(Looper.getMainLooper().getThread(), told.get());
        assertFalse(toast.isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void withTheWatermarkSettingTheSavedPhotoCarriesIt() throws Exception {
        app.editor.AppPrefs.getPrefs().edit().putBoolean("is_add_watermark", true).commit();
        // Drawing the mark means writing a new picture, which first asks for free space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ImageAdapterActivity editor = smoothMiddle();
        clickSave(editor);
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null, 6000);

        Intent result = shadowOf(editor).getNextStartedActivity();
        Bitmap written = BitmapFactory.decodeFile(Uri.parse(result.getStringExtra("share_uri")).getPath());
        // The mark (a half clear white placeholder) is a quarter of the width wide, 25 px in from
        // the bottom left corner; the photo's red there is 38.
        assertTrue((written.getPixel(150, 940) >> 16 & 0xff) > 120);
        assertTrue((written.getPixel(150, 800) >> 16 & 0xff) < 60);
    }

    /**
     * Hair dye as the home's Hair dye tile opens it (makeup tab, hair): without the face licence the
     * eyes are marked first; then a colour, Adjust, the brush over the hair and OK dye what was
     * painted, in the editor and in the saved photo.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hairDyeColoursThePaintedHairInTheEditorAndTheSavedPhoto() throws Exception {
        // grey hair over the top third, skin below
        Bitmap head = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        head.eraseColor(0xffe0b090);
        Paint hair = new Paint();
        hair.setColor(0xff808080);
        new Canvas(head).drawRect(0, 0, SIZE, 300, hair);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            head.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageAdapterActivity editor = open(0, 4);
        waitFor(() -> editor.controller.getEffectState().effect instanceof GlobalMakeupEffect
                && ((GlobalMakeupEffect) editor.controller.getEffectState().effect).isAdjustMode());
        GlobalMakeupEffect makeup = (GlobalMakeupEffect) editor.controller.getEffectState().effect;
        clickOk(editor);
        app.editor.MakeupPanelView panel = (app.editor.MakeupPanelView) editor.controller.getOverlayView();
        Finger.tap(panel.makeupGallery.getChildAt(1));
        waitFor(() -> false);
        Finger.tap(panel.adjustButton);
        assertTrue(makeup.isAdjustMode());

        // the brush across the hair, along photo row 150
        float[] row = {100, 150, 900, 150};
        makeup.getGroundImage().getMatrix().mapPoints(row);
        int[] at = new int[2];
        makeup.getGroundImage().getImageView().getLocationInWindow(at);
        Finger.drag(editor.getWindow().getDecorView(), at[0] + row[0], at[1] + row[1], at[0] + row[2], at[1] + row[3], 20);
        waitFor(() -> false, 100);
        clickOk(editor);
        Bitmap edited = editor.controller.getEffectState().getMainBitmap();
        assertTrue(Integer.toHexString(edited.getPixel(500, 150)), (edited.getPixel(500, 150) & 0xff) < 0x80 - 20);
        assertEquals(0xff808080, edited.getPixel(500, 250));

        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        clickSave(editor);
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null, 6000);
        Intent result = shadowOf(editor).getNextStartedActivity();
        Bitmap written = BitmapFactory.decodeFile(Uri.parse(result.getStringExtra("share_uri")).getPath());
        // dyed toward the colour (#F1BC79): red over blue where painted; grey beside, skin below
        int dyed = written.getPixel(500, 150);
        assertTrue(Integer.toHexString(dyed), (dyed >> 16 & 0xff) - (dyed & 0xff) > 20);
        assertTrue(Math.abs((written.getPixel(500, 250) >> 16 & 0xff) - (written.getPixel(500, 250) & 0xff)) < 8);
        assertTrue(Math.abs((written.getPixel(500, 700) & 0xff) - 0x90) < 8);
    }

    @Test
    public void makeupWithoutTheFaceLicenceAsksForTheEyes() throws Exception {
        ImageAdapterActivity editor = open(0, 0);
        waitFor(() -> editor.controller.getEffectState().effect instanceof GlobalMakeupEffect
                && ((GlobalMakeupEffect) editor.controller.getEffectState().effect).isAdjustMode());
        // The face SDK refuses its licence, so no face is found and the user marks the eyes.
        assertTrue(((GlobalMakeupEffect) editor.controller.getEffectState().effect).isAdjustMode());
        Intent guide = shadowOf(editor).getNextStartedActivity();
        assertEquals(MakeupGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertFalse(guide.getBooleanExtra("hasface", true));
    }

    /** Records what the makeup engine is asked to draw: the lipstick colour and its highlight's size. */
    @org.robolectric.annotation.Implements(cn.garrilix.lib.makeup.class)
    public static class MakeupEngine {
        static volatile int[] lipstick;

        @org.robolectric.annotation.Implementation
        protected static void makeupLipGlosscolo(int[] src, int[] dst, int width, int height, int[] highlight,
                int highlightWidth, int highlightHeight, byte b, byte g, byte r, float alpha, int gloss) {
            lipstick = new int[] {0xff000000 | (r & 0xff) << 16 | (g & 0xff) << 8 | b & 0xff, highlightWidth, highlightHeight};
        }
    }

    /** Taps the category at position of the makeup tab's row, first dragging the row to bring it on screen. */
    private static void tapCategory(AdapterView<?> row, int position) {
        String title = ((EffectModal) row.getAdapter().getItem(position)).getTitle();
        for (int tries = 0; tries < 4; tries++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            float shift = 0;
            for (int i = 0; i < row.getChildCount(); i++) {
                View item = row.getChildAt(i);
                if (title.equals(((android.widget.TextView) item.findViewById(R.id.effectTitle)).getText().toString())) {
                    int[] at = new int[2];
                    item.getLocationInWindow(at);
                    shift = at[0] + item.getWidth() / 2 - row.getWidth() / 2;
                    if (Math.abs(shift) < row.getWidth() / 2) {
                        cn.garrilix.motu.Finger.tap(item);
                        // Apart from the next tap by more than a double tap's time.
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
                        return;
                    }
                }
            }
            float[] at = cn.garrilix.motu.Finger.centre(row);
            float by = shift < 0 ? -600 : 600;
            cn.garrilix.motu.Finger.drag(row.getRootView(), at[0] + by / 2, at[1], at[0] - by / 2, at[1], 10);
            // until the row comes to rest
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        throw new AssertionError(title + " not in the makeup row");
    }

    /**
     * The makeup tab's looks come from the app's makeup assets; behind a passed face check a one-key
     * suit and a lipstick colour are handed on, and save (the makeup tool's OK) and undo work.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = MakeupEngine.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void makeupTabListsTheLooksAndHandsTheChoiceToTheEngine() throws Exception {
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        java.io.PrintStream err = System.err;
        System.setErr(new java.io.PrintStream(new java.io.OutputStream() {
            @Override
            public void write(int b) {
                err.write(b);
                log.write(b);
            }
        }, true));
        MakeupEngine.lipstick = null;
        try {
            Activity home = Robolectric.buildActivity(Activity.class).setup().get();
            MakeupFlow.startWithRecommend(home, photo.getPath(), 2, 0, 0, 0);
            org.robolectric.android.controller.ActivityController<ImageAdapterActivity> started =
                    Robolectric.buildActivity(ImageAdapterActivity.class, shadowOf(home).getNextStartedActivity()).create();
            // The face licence stand-in refuses; this is what a passed face check leaves: a face was found.
            app.editor.FaceBeauty.sharedReady = new java.util.concurrent.atomic.AtomicBoolean(true);
            ImageAdapterActivity editor = started.start().postCreate(null).resume().visible().get();
            waitFor(() -> editor.controller.getOverlayView() instanceof app.editor.MakeupPanelView);
            app.editor.MakeupPanelView panel = (app.editor.MakeupPanelView) editor.controller.getOverlayView();
            AdapterView<?> row = editor.findViewById(R.id.subMenuList);

            // Each category lists the empty choice and its looks (the suits for one-key), each tile
            // showing its own icon: for the coloured types, the colour the type's palette gives it.
            String[] counts = {"onekey 2", "foundation 3", "lipstick 3", "blush 3", "hair 3", "eyeshadow 3",
                    "eyeline 3", "eyelash 3", "cooleye 3"};
            for (int category = 0; category < counts.length; category++) {
                tapCategory(row, category);
                AdapterView<?> looks = panel.makeupGallery;
                assertEquals(counts[category], ((cn.fenlavo.motu.effectlib.MakeupUnit) looks.getAdapter().getItem(0))
                        .getMakeupType().getPath() + " " + looks.getAdapter().getCount());
                java.util.Set<Integer> colours = new java.util.HashSet<>();
                for (int i = 0; i < looks.getAdapter().getCount(); i++) {
                    View tile = looks.getChildAt(i);
                    cn.fenlavo.motu.effectlib.MakeupUnit unit = (cn.fenlavo.motu.effectlib.MakeupUnit) tile.getTag();
                    Bitmap icon = ((android.graphics.drawable.BitmapDrawable) tile.findViewById(R.id.makeupIcon)
                            .getBackground()).getBitmap();
                    colours.add(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
                    if (i > 0 && unit.getMainColor() != 0) {
                        assertEquals(unit.getMainColor(), icon.getPixel(0, 0));
                    }
                }
                assertEquals(looks.getAdapter().getCount(), colours.size());
            }

            // One-key: the second suit of makeup/suits.json is the one handed on.
            tapCategory(row, 0);
            Finger.tap(panel.makeupGallery.getChildAt(1));
            waitFor(() -> false, 50);
            assertEquals(1, editor.controller.pageCallback.getIndex());
            assertEquals("foundation_1 lipstick_2 eyelash_1 cooleye_2", String.join(" ",
                    editor.controller.pageCallback.getUnits().stream().map(u -> u.id).toArray(String[]::new)));
            // its four units, from makeup/units.json, go to the engine: the lipstick in #EF80B6
            waitFor(() -> MakeupEngine.lipstick != null, 1000);
            cn.fenlavo.motu.effectlib.MakeupController makeup = cn.fenlavo.motu.effectlib.MakeupController.getInstance();
            assertEquals(4, makeup.mMakeupOperations.size());
            assertEquals(0xffef80b6, MakeupEngine.lipstick[0]);
            MakeupEngine.lipstick = null;

            // Adjust shows the suit's Face, Eyes and Lips; Face off takes the foundation out, and
            // OK goes back to the looks.
            Finger.tap(panel.adjustButton);
            Finger.tap(editor.findViewById(R.id.face_btn));
            waitFor(() -> makeup.mMakeupOperations.size() == 3, 1000);
            GlobalMakeupEffect effect = (GlobalMakeupEffect) editor.controller.getEffectState().effect;
            clickOk(editor);
            assertFalse(effect.isAdjustMode());

            // Lipstick: the second colour goes to the engine with the highlight picture.
            tapCategory(row, 2);
            Finger.tap(panel.makeupGallery.getChildAt(2));
            waitFor(() -> MakeupEngine.lipstick != null, 1000);
            assertEquals(0xffef80b6, MakeupEngine.lipstick[0]);
            assertEquals(32, MakeupEngine.lipstick[1]);
            assertEquals(16, MakeupEngine.lipstick[2]);

            // Save takes the makeup tool's OK, which keeps an undo step; undo takes it back.
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
            cn.garrilix.motu.Finger.tap((View) editor.findViewById(R.id.mainTopBar).findViewById(R.id.topBarText).getParent());
            boolean[] saved = {false};
            waitFor(() -> {
                for (Intent next; (next = shadowOf(editor).getNextStartedActivity()) != null; ) {
                    saved[0] |= SingleCardResultActivity.class.getName().equals(next.getComponent().getClassName());
                }
                return saved[0];
            }, 6000);
            assertTrue(saved[0]);
            View undo = editor.findViewById(R.id.undoButton);
            assertTrue(undo.isEnabled());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            cn.garrilix.motu.Finger.tap(undo);
            waitFor(() -> false, 50);
            assertFalse(undo.isEnabled());
            assertTrue(editor.findViewById(R.id.redoButton).isEnabled());
        } finally {
            System.setErr(err);
        }
        assertFalse(log.toString(), log.toString().contains("FileNotFoundException: makeup/"));
    }
}
