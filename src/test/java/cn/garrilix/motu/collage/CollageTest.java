package cn.garrilix.motu.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.selfie.beautycam.camera.makeup.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Callable;

import app.editor.BorderImageView;
import app.editor.ClickThrottle;
import app.editor.CollageConfig;
import app.editor.PickedManager;
import app.editor.ScreenSize;
import cn.garrilix.motu.Finger;
import cn.garrilix.motu.Launcher;
import cn.garrilix.motu.photowonder.MainActivity;
import cn.garrilix.motu.photowonder.TestActivity;
import cn.garrilix.motu.template.CollageTemplate;
import cn.garrilix.motu.resultpage.SingleCardResultActivity;

/**
 * The collage: picking several photos, composing them on a template and saving the collage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CollageTest.ShadowAssetFolders.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class CollageTest {
    private static final List<File> images = new ArrayList<>();
    private Application app;

    /**
     * MediaStore's image table, holding the pictures the test wrote.
     */
    public static class FakeMediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < images.size(); i++) {
                File file = images.get(i);
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    switch (projection[c]) {
                        case "_data": row[c] = file.getAbsolutePath(); break;
                        case "_id": row[c] = i + 1; break;
                        case "date_modified": row[c] = 1000L - i; break;
                        case "title": case "_display_name": row[c] = file.getName(); break;
                        default: row[c] = 0;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Robolectric lists an apk folder with the paths of the files in its subfolders ("1/config");
     * a device lists the names in the folder ("1"), which the template loader reads.
     */
    @Implements(value = AssetManager.class, isInAndroidSdk = false)
    public static class ShadowAssetFolders extends ShadowArscAssetManager14 {
        @Implementation
        protected static String[] nativeList(long ptr, String path) throws IOException {
            String[] paths = ShadowArscAssetManager14.nativeList(ptr, path);
            if (paths == null) {
                return null;
            }
            LinkedHashSet<String> names = new LinkedHashSet<>();
            for (String entry : paths) {
                names.add(entry.split("/")[0]);
            }
            return names.toArray(new String[0]);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ClickThrottle.instance = null;
        // A fresh process has measured no screen yet; an earlier test's screen may be cached.
        ScreenSize.screenWidth = 0;
        ScreenSize.screenHeight = 0;
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        images.clear();
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < colors.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            File file = new File(camera, "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            images.add(file);
        }
        Robolectric.buildContentProvider(FakeMediaProvider.class).create("media");
        PickedManager.getInstance().clear(app);
    }

    @After
    public void tearDown() {
        PickedManager.getInstance().clear(app);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    private static GridView waitForGrid(final Activity picker) throws Exception {
        final GridView grid = picker.findViewById(R.id.albums_image_list);
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == images.size());
        return grid;
    }

    /**
     * Taps view with a finger and lets half a second pass, so that the list's delayed click runs
     * and the editor's click throttle lets the next tap through.
     */
    private static void press(View view) {
        Finger.tap(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void pickModeReturnsTheTappedPhoto() throws Exception {
        Intent intent = new Intent(app, ImagePickerActivity.class).putExtra("is_pick_mode", true);
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, intent).setup().get();
        GridView grid = waitForGrid(picker);

        press(grid.getChildAt(2));

        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(Uri.fromFile(images.get(2)), shadow.getResultIntent().getData());
        assertTrue(picker.isFinishing());
    }

    /**
     * The whole job by finger: three photos of distinct colours picked and Next; the editor shows
     * them between its top and bottom bars; the free tab, the second template of the strip, a
     * background colour and pattern and the gap reached and applied; Save writes a collage with
     * each photo in its own cell of that template.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void composesAndSavesThePickedPhotosByFinger() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
        GridView grid = waitForGrid(picker);
        for (int i = 0; i < images.size(); i++) {
            final int picked = i + 1;
            press(grid.getChildAt(i));
            waitFor(() -> PickedManager.getInstance().getSelectedNum() == picked);
        }
        press(picker.findViewById(R.id.selected_ll_btn));
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(CollageEditorActivity.class.getName(), next.getComponent().getClassName());

        final CollageEditorActivity editor = Robolectric.buildActivity(CollageEditorActivity.class, next).setup().get();
        final RelativeLayout content = editor.findViewById(R.id.mainLayoutInner);
        waitFor(() -> countPictures(content) == images.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View bottomBar = editor.findViewById(R.id.collage_editor_bottom_bar);
        int[] at = new int[2];
        bottomBar.getLocationInWindow(at);
        int bottomBarTop = at[1];
        editor.findViewById(R.id.collage_editor_top_bar).getLocationInWindow(at);
        int topBarBottom = at[1] + editor.findViewById(R.id.collage_editor_top_bar).getHeight();
        assertTrue("collage " + content.getWidth() + " wide", content.getWidth() > 900);
        for (int i = 0; i < content.getChildCount(); i++) {
            View picture = content.getChildAt(i);
            if (picture instanceof BorderImageView) {
                Finger.centre(picture);
                picture.getLocationInWindow(at);
                assertTrue(at[1] >= topBarBottom && at[1] + picture.getHeight() <= bottomBarTop);
            }
        }

        // The free tab lays the pictures out on the last template and hides the strip; the
        // template tab brings the first template and the strip back.
        List<CollageTemplate> templates = editor.editorPresenter.getTemplates();
        press(editor.tabLayout.getTabAt(1).view);
        assertSame(templates.get(templates.size() - 1), editor.editorPresenter.template);
        assertEquals(View.GONE, editor.findViewById(R.id.template_editor_widget_layout).getVisibility());
        press(editor.tabLayout.getTabAt(0).view);
        assertSame(templates.get(0), editor.editorPresenter.template);

        HorizontalListView strip = editor.templateEditorWidget.listView;
        assertEquals(templates.size(), strip.getChildCount());
        press(strip.getChildAt(1));
        CollageTemplate chosen = templates.get(1);
        assertSame(chosen, editor.editorPresenter.template);

        // A tapped cell shows its buttons in place of the strip; clockwise turns its picture.
        Bitmap first = editor.editorPresenter.bitmaps[0];
        press(editor.editorPresenter.imageViews[0]);
        View cellButtons = editor.findViewById(R.id.jigsaw_edit_model_layout);
        assertEquals(View.VISIBLE, cellButtons.getVisibility());
        press(editor.findViewById(R.id.jigsaw_edit_model_clockwise));
        assertEquals(first.getHeight(), editor.editorPresenter.bitmaps[0].getWidth());
        press(editor.findViewById(R.id.edit_btn_close));
        assertEquals(View.GONE, cellButtons.getVisibility());

        press(editor.findViewById(R.id.collage_edit_bg));
        BackgroundEditorWidget background = editor.backgroundEditorWidget;
        press(background.colorViews[3]);
        assertEquals(CollageConfig.vividColors[3], editor.editorPresenter.backgroundColor);
        press(background.patternGallery.getChildAt(1));
        assertEquals(1, editor.getSelectedIndex());
        assertNotNull(editor.editorPresenter.patternBitmap);
        press(editor.findViewById(R.id.collage_editor_close));
        assertEquals(View.GONE, background.getVisibility());

        press(editor.findViewById(R.id.collage_edit_border));
        View gapBar = editor.findViewById(R.id.padding_degree_layout);
        float[] from = Finger.centre(gapBar);
        float left = from[0] - gapBar.getWidth() / 2f;
        Finger.drag(gapBar.getRootView(), left + gapBar.getWidth() * 0.2f, from[1], left + gapBar.getWidth() * 0.3f, from[1], 5);
        assertTrue("gap " + editor.gapSize, editor.gapSize > 0);
        press(editor.findViewById(R.id.btn_close));
        assertEquals(View.GONE, editor.gapEditorWidget.getVisibility());
        saveScreen(editor, "collage-editor.png");

        press(editor.findViewById(R.id.bt_save));
        final ShadowActivity shadow = shadowOf(editor);
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent result = shadow.getNextStartedActivity();
        assertEquals(SingleCardResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(6, result.getIntExtra("activity_enter", 0));
        Uri saved = Uri.parse(result.getStringExtra("share_uri"));
        Bitmap collage = BitmapFactory.decodeStream(app.getContentResolver().openInputStream(saved));
        assertTrue(editor.isFinishing());

        float scale = 1f * collage.getWidth() / chosen.getLayerWidth(images.size());
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < colors.length; i++) {
            Rect cell = chosen.getImageLayers().get(i).rect;
            for (float fx = 0.25f; fx < 1; fx += 0.5f) {
                for (float fy = 0.25f; fy < 1; fy += 0.5f) {
                    int pixel = collage.getPixel((int) ((cell.left + fx * cell.width()) * scale),
                            (int) ((cell.top + fy * cell.height()) * scale));
                    assertTrue("cell " + i + " holds #" + Integer.toHexString(pixel),
                            Math.abs(Color.red(pixel) - Color.red(colors[i])) < 40
                                    && Math.abs(Color.green(pixel) - Color.green(colors[i])) < 40
                                    && Math.abs(Color.blue(pixel) - Color.blue(colors[i])) < 40);
                }
            }
        }
    }

    /**
     * Tapping the last template of the strip lays the picked photos out on it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theStripsLastTemplateCanBeChosen() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
        GridView grid = waitForGrid(picker);
        press(grid.getChildAt(0));
        waitFor(() -> PickedManager.getInstance().getSelectedNum() == 1);
        press(picker.findViewById(R.id.selected_ll_btn));
        Intent next = shadowOf(picker).getNextStartedActivity();
        CollageEditorActivity editor = Robolectric.buildActivity(CollageEditorActivity.class, next).setup().get();
        final RelativeLayout content = editor.findViewById(R.id.mainLayoutInner);
        waitFor(() -> countPictures(content) == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        List<CollageTemplate> templates = editor.editorPresenter.getTemplates();
        HorizontalListView strip = editor.templateEditorWidget.listView;
        assertEquals(templates.size(), strip.getChildCount());
        press(strip.getChildAt(templates.size() - 1));
        assertSame(templates.get(templates.size() - 1), editor.editorPresenter.template);
    }

    /**
     * By finger from the app's start through home's menu, Test and the collage entry: the album
     * list shows each album with its count, another album shows its photos, and a picked photo's
     * remove button takes it out of the strip.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void albumListAndRemovingAPickedPhotoByFinger() throws Exception {
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        pictures.mkdirs();
        File other = new File(pictures, "other.png");
        try (FileOutputStream out = new FileOutputStream(other)) {
            Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.YELLOW);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        images.add(other);
        Launcher.launch();
        MainActivity home = Launcher.runUntil(MainActivity.class, 10000, screen -> { });
        Finger.tap(home.concealDialog.findViewById(R.id.welcome_btn_approve));
        Finger.tap(home.findViewById(R.id.main_menu_btn));
        Finger.tap(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.menu_area)).getChildAt(2));
        ListView tests = Launcher.runUntil(TestActivity.class, 1000, screen -> { }).getListView();
        float[] centre = Finger.centre(tests);
        Finger.drag(tests.getRootView(), centre[0], centre[1] + 600, centre[0], centre[1] - 600, 10);
        press(childWithText(tests, "拼图"));
        ImagePickerActivity picker = Launcher.runUntil(ImagePickerActivity.class, 1000, screen -> { });
        GridView grid = waitForGrid(picker);
        for (int i = 0; i < 2; i++) {
            final int picked = i + 1;
            press(grid.getChildAt(i));
            waitFor(() -> PickedManager.getInstance().getSelectedNum() == picked);
        }

        press(picker.findViewById(R.id.albums_package_text));
        ListView albums = picker.findViewById(R.id.albums_album_listview);
        assertEquals(Arrays.asList("All photos", "(4)", "Camera", "(3)", "Pictures", "(1)"), Launcher.visibleText(albums));
        saveScreen(picker, "collage-albums.png");
        press(childWithText(albums, "Pictures").findViewById(R.id.tv_albums_name));
        waitFor(() -> grid.getChildCount() == 1);
        assertEquals("Pictures", ((TextView) picker.findViewById(R.id.albums_package_text)).getText().toString());

        ViewGroup strip = picker.findViewById(R.id.selected_ll);
        TextView count = picker.findViewById(R.id.jigsaw_selected_text_tip);
        assertEquals("2", count.getText().toString());
        saveScreen(picker, "collage-picked.png");
        press(strip.getChildAt(0).findViewById(R.id.close_btn));
        assertEquals(1, PickedManager.getInstance().getSelectedNum());
        assertEquals(1, strip.getChildCount());
        assertEquals("1", count.getText().toString());
    }

    /**
     * The row of list whose text reads text.
     */
    private static View childWithText(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Launcher.visibleText(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + Launcher.visibleText(list));
    }

    private static int countPictures(RelativeLayout content) {
        int count = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof BorderImageView && ((BorderImageView) child).getDrawable() != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Draws the activity's window into target/NAME, to look at once.
     */
    private static void saveScreen(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void aCollageTextMadeFromALayoutTakesAFont() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JigsawTextView text = new JigsawTextView(activity, Robolectric.buildAttributeSet().build());
        // No font file ships with the app, so the choice is kept while the face stays as it was.
        text.setCurrentFontId("font1");
        assertEquals("font1", text.getCurrentFontId());
    }

    @Test
    public void mainPageHoldsThePosterAndFreeTabs() throws Exception {
        CollageMainActivity main = Robolectric.buildActivity(CollageMainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.view_tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(app.getString(R.string.main_tab_free).toUpperCase(), tabs.getTabAt(1).getText().toString());

        Finger.tap(tabs.getTabAt(1).view);
        assertEquals(1, main.viewPager.getCurrentItem());
        Finger.tap(tabs.getTabAt(0).view);
        assertEquals(0, main.viewPager.getCurrentItem());
        // The poster tab brings its toolbox back, once.
        assertEquals(1, main.toolboxContent.getChildCount());
    }
}
