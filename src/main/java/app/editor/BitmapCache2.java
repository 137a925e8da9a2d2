/*
 * Keeps one bitmap snapshot per instance as a PNG file in the temp directory and restores it into
 * the host editor's bitmap controller. saveAsync copies the given bitmap and hands the copy to a
 * SaveTask on the serial executor, which writes it through writeBitmap and then notifies the
 * listener. applyCachedBitmap decodes the file straight away, unless a save is still running. In
 * that case it sets waitingForSave and shows a dialog, and SaveTask.onPostExecute finishes the
 * restore. The static clearCache deletes the .singledat files of all instances at once.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import cn.fenlavo.motu.effectlib.GlobalBitmapController;
import cn.fenlavo.motu.effectlib.IPaintUndoRedo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import cn.garrilix.lib.Directories;

public class BitmapCache2 {
    public static final String cacheDir = Directories.getTempPath();
    /**
     * Accepts only plain files whose name ends in ".singledat", the suffix the constructor gives
     * every instance's file.
     */
    public static final FileFilter singleDatFilter = new FileFilter() {

        @Override
        public boolean accept(File file) {
            if (file.isDirectory()) {
                return false;
            }
            if (file.getName().matches("^.*\\.singledat$")) {
                return true;
            }
            return false;
        }
    };
    /**
     * When set, onPostExecute passes the restored bitmap to undoRedo.reset instead of updating the
     * host's bitmaps directly.
     */
    public IPaintUndoRedo undoRedo;
    /**
     * AsyncTask instances run only once, so saveAsync replaces a started task before reusing it.
     */
    public class SaveTask extends AsyncTask<Bitmap, Void, Void> {

        @Override
        public Void doInBackground(Bitmap... params) {
            Logger.debug("CheckPoint", "Save Run");
            writeBitmap(params[0]);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            Logger.debug("CheckPoint", "Save finished.");
            if (listener != null) {
                listener.onSaved();
            }
            // Only the newest task may finish a pending apply; a task that saveAsync has already
            // replaced still calls the listener but skips this block.
            if (waitingForSave && this == saveTask) {
                waitingForSave = false;
                Logger.debug("CheckPoint", "after processing");
                if (undoRedo != null) {
                    undoRedo.reset(getCachedBitmap());
                } else {
                    Bitmap rNew = getCachedBitmap();

                    if (rNew != null) {
                        host.getHost().getBitmapController().setBeautyBitmap(rNew);
                        host.setMainBitmap(host.getHost().getBitmapController().getFinalBitmapSync());
                    }
                    host.getMainOverlay().getImageView().invalidate();
                }
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
            }
        }
    }
    /**
     * listFiles returns null when the directory is missing or unreadable, so there is nothing to
     * delete.
     */
    public static void clearCache() {
        File[] fl = new File(cacheDir).listFiles(singleDatFilter);
        if (fl == null) {
            return;
        }
        for (int i = 0; i < fl.length; i++) {
            fl[i].delete();
        }
    }
    public interface SaveListener {
        public void onSaved();
    }
    public SaveListener listener;

    public final String fileName;
    public SaveTask saveTask;
    public ImageEditor host;
    /**
     * Set by applyCachedBitmap when it has to wait for a running save, and cleared by
     * onPostExecute once the restore happens.
     */
    public boolean waitingForSave = false;
    public ProgressDialog waitDialog;
    public BitmapCache2(ImageEditor host, SaveListener listener) {
        saveTask = new SaveTask();
        // The name is fixed for the instance, so each save overwrites the same file.
        fileName = randomName() + ".singledat";
        this.listener = listener;
        this.host = host;
    }
    public void applyCachedBitmap() {
        // While a save is still running, show a dialog and apply the bitmap once it finishes
        if (saveTask.getStatus() == AsyncTask.Status.RUNNING) {
            waitingForSave = true;
            Logger.debug("CheckPoint", "Waiting");
            Context context = host.getMainView().getContext();
            waitDialog = ProgressDialog.show(context,
                    context.getString(R.string.wait_title),
                    context.getString(R.string.wait_message),
                    true, false);
        } else {
            waitingForSave = false;
            Logger.debug("CheckPoint", "Donot wait");

            // This path builds the final bitmap asynchronously, while the deferred path in
            // onPostExecute uses getFinalBitmapSync.
            Bitmap bitmap = getCachedBitmap();
            if (bitmap != null) {
                host.getHost().getBitmapController().setBeautyBitmap(bitmap);

                host.getHost().getBitmapController().getFinalBitmapAsync(new GlobalBitmapController.BitmapCallback() {
                    @Override
                    public void onFinish(Bitmap bm) {
                        host.setMainBitmap(bm);
                    }
                });
            }
            host.getMainOverlay().getImageView().invalidate();
        }
    }

    public final String randomName() {
        String result = new String();
        for (int i = 0; i < 10; i ++) {
            // The cast truncates a value in [97, 123) to a letter from 'a' to 'z'; for example,
            // random 0.5 gives 97 + 13 = 110, which is 'n'.
            result += (char)(97 + Math.random() * 26);
        }
        return result;
    }

    /**
     * The decoded bitmap is copied as mutable and the decoded one recycled; if the copy fails the
     * decoded bitmap is returned as is. An undecodable file falls back to the controller's current
     * beauty bitmap, and a missing file or an error gives null.
     */
    public final Bitmap getCachedBitmap() {
        File f = new File(cacheDir, fileName);
        try {
            if (f.exists()) {
                Bitmap result = BitmapFactory.decodeFile(f.toString());
                if (result == null) {
                    return host.getHost().getBitmapController().getBeautyBitmap();
                }
                Bitmap newResult = result.copy(result.getConfig(), true);
                if (newResult == null) {
                    return result;
                }
                result.recycle();
                return newResult;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Recycles image at the end even after a failed write, so callers must pass a bitmap they own;
     * saveAsync passes a private copy.
     */
    public final void writeBitmap(Bitmap image) {
        File file = new File(cacheDir, fileName);
        try {
            File dir = new File(cacheDir);
            dir.mkdirs();
            file.createNewFile();
            BufferedOutputStream oStream = new BufferedOutputStream(
                    new FileOutputStream(file));

            try {
                Logger.debug("CheckPoint", "prepare to compress");
                // PNG is lossless and Android ignores the quality argument for it.
                image.compress(Bitmap.CompressFormat.PNG, 100, oStream);
                oStream.flush();
            } finally {
                oStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // deleteOnExit and clearCache are the only things that remove the file.
        file.deleteOnExit();
        image.recycle();
    }

    public void saveAsync(Bitmap image) {
        // An AsyncTask can execute only once, so a running or finished task is replaced, even when
        // the image turns out to be null.
        if (saveTask.getStatus() != AsyncTask.Status.PENDING) {
            saveTask = new SaveTask();
        }
        if (image == null) {
            return;
        }
        try {
            if (image.getConfig() == null) {
                return;
            }
            if (image.isRecycled()) {
                return;
            }
            // The copy lets the caller keep or recycle its own bitmap while the background write
            // recycles the copy.
            Bitmap copy = image.copy(image.getConfig(), false);
            if (copy == null) {
                return;
            }

            // The serial executor runs saves one at a time, so two writes never overlap on the
            // same file.
            saveTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Bitmap[]{copy});
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }
}
