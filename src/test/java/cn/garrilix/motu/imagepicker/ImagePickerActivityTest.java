package cn.garrilix.motu.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.garrilix.motu.photowonder.ImageAdapterActivity;

import com.selfie.beautycam.camera.makeup.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The picker scans the pictures MediaStore lists, shows them under their albums and opens the
 * editor on the picture tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerActivityTest {

    /**
     * MediaStore's images table, holding the rows a test puts in.
     */
    public static class FakeMediaStore extends ContentProvider {
        static final List<Object[]> rows = new ArrayList<Object[]>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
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

    private static File writePicture(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static void addToMediaStore(File file, int id) {
        // DATA, _ID, TITLE, DATE_MODIFIED, DISPLAY_NAME: the picker's projection
        FakeMediaStore.rows.add(new Object[]{file.getPath(), id, file.getName(), 1000L + id, file.getName()});
    }

    private static ImagePickerActivity openPicker(Intent intent) throws Exception {
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, intent).setup().get();
        picker.scanThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    @Test
    public void tappingAPictureOpensTheEditorOnIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File camera = writePicture(new File(dcim, "Camera"), "IMG_1.jpg");
        File other = writePicture(new File(Environment.getExternalStorageDirectory(), "Pictures"), "b.png");
        FakeMediaStore.rows.clear();
        addToMediaStore(camera, 1);
        addToMediaStore(other, 2);
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);

        ImagePickerActivity picker = openPicker(new Intent());

        // all pictures, Camera (first and shown), Pictures
        assertEquals(3, picker.albums.size());
        assertEquals("Camera", picker.albums.get(1).name);
        RecyclerView grid = picker.findViewById(R.id.rl_image_picker_activity);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(1 + 1, grid.getAdapter().getItemCount());

        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder thumb = grid.findViewHolderForAdapterPosition(1);
        assertNotNull(thumb);
        thumb.itemView.performClick();

        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals(ImageAdapterActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Uri.fromFile(camera), editor.getData());
        assertTrue(shadowOf(picker).getNextStartedActivity() == null);
    }

    @Test
    public void withoutTheStoragePermissionThePickerCloses() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, new Intent()).setup().get();
        assertTrue(picker.isFinishing());
    }
}
