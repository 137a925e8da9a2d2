package cn.garrilix.motu.effectlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.editor.EffectToolbar;
import app.editor.ScreenControl;

import cn.garrilix.motu.layout.CropBarLayout;
import cn.garrilix.motu.layout.RotateMenuLayout;
import cn.garrilix.motu.layout.ToneMenuLayout;
import cn.garrilix.motu.photowonder.ImageAdapterActivity;
import cn.garrilix.motu.view.TwoWaysRangeSeekBar;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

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
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(picture));
        final ImageAdapterActivity editor = Robolectric.buildActivity(ImageAdapterActivity.class, intent).setup().get();
        waitUntil(() -> editor.mImageLoaded);
        return editor;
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

}
