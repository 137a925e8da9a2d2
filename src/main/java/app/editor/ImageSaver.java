/*
 * Saves an editor bitmap to a temporary file in the background and later loads it back into the
 * editor. startSave copies the bitmap and hands it to a SaveTask on a single-thread executor,
 * which writes it to this instance's file. finishOrWait loads the file at once when the current
 * task is not running; otherwise it sets saving and shows a progress dialog, and the latest task's
 * onPostExecute does the loading. deleteTempFiles removes every .dat file in the temp directory.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import cn.garrilix.lib.Directories;
import cn.garrilix.lib.utils.ImageFileUtils;
import cn.garrilix.motu.photowonder.MotuProgressDialog;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ImageSaver {
    /**
     * Chosen once per instance, so every save overwrites the same file that getTempUri and
     * loadSavedBitmap read.
     */
    public final String fileName;
    public static final String TEMP_DIR = Directories.getTempPath();

    public SaveTask saveTask;
    // Saves run one at a time in call order on their own thread, not queued behind other
    // AsyncTasks.
    private static final Executor SAVE_EXECUTOR = Executors.newSingleThreadExecutor();
    public boolean saving = false;
    public ScreenControl editor;

    public int index;
    public MotuProgressDialog progressDialog;
    public static final FileFilter DAT_FILTER = new FileFilter() {
        @Override
        public boolean accept(final File file) {
            // Accepts plain files whose name ends in .dat, such as abcdefghij.dat but not
            // x.dat.bak.
            return !file.isDirectory() && file.getName().matches("^.*\\.dat$");
        }
    };

    public ImageSaver(int index, ScreenControl editor) {
        this.fileName = randomFileName() + ".dat";
        this.index = index;
        saveTask = new SaveTask();
        this.editor = editor;
    }

    public final void writeBitmapFile(final Bitmap bitmap) {
        File result = null;
        try {
            File tempDir = new File(TEMP_DIR);
            tempDir.mkdirs();
            result = new File(TEMP_DIR, fileName);
            // createNewFile does nothing if the file already exists; the write still goes ahead.
            result.createNewFile();
            ImageFileUtils.saveBitmapUsingLight(bitmap, 100, result.getAbsolutePath());
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final OutOfMemoryError e) {
            e.printStackTrace();
            ErrorHandler.handleOutOfMemory(editor);
        }
        if (result != null) {
            // Reached even if the write failed; the file is marked for removal when the VM exits.
            result.deleteOnExit();
        }
    }
    public class SaveTask extends AsyncTask<Bitmap, Void, Void> {
        @Override
        public Void doInBackground(final Bitmap... params) {
            Logger.info("CheckPoint", "Save Run");
            writeBitmapFile(params[0]);
            return null;
        }

        @Override
        public void onPostExecute(final Void result) {
            Logger.info("CheckPoint", "Save finished.");
            try {
                // saving is true only when finishOrWait had to wait. The latest save clears it, loads
                // the saved bitmap into the editor, resets the controller and closes its dialog.
                if (saving && this == saveTask) {
                    saving = false;
                    Bitmap resultBitmap = loadSavedBitmap();
                    if (resultBitmap != null) {
                        editor.setBitmap(resultBitmap);
                    }
                    editor.getGroundImage().reset();
                    Logger.info("CheckPoint", "after processing");
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void deleteTempFiles() {
        File tempDir = new File(TEMP_DIR);
        File[] tempFiles = tempDir.listFiles(DAT_FILTER);
        // listFiles gives null when the directory is missing or cannot be read, so there is
        // nothing to delete.
        if (tempFiles == null) {
            return;
        }
        for (int i = 0; i < tempFiles.length; i++) {
            tempFiles[i].delete();
        }
    }

    public void finishOrWait() {
        // executeOnExecutor marks a task RUNNING as soon as it is called, so a save still queued
        // on the executor also counts as running.
        if (saveTask.getStatus() == AsyncTask.Status.RUNNING) {
            saving = true;
            Logger.info("CheckPoint", "Waiting");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = MotuProgressDialog.showLoading(editor.getView().getContext());
        } else {
            saving = false;
            Logger.info("CheckPoint", "Donot wait");
            // If no save has been started the file may be missing, in which case loadSavedBitmap
            // gives null and only the reset runs.
            Bitmap resultBitmap = loadSavedBitmap();
            if (resultBitmap != null) {
                editor.setBitmap(resultBitmap);
            }
            editor.getGroundImage().reset();
        }
    }

    // 10 个随机小写字母
    public final String randomFileName() {
        String fileName = new String();
        for (int i = 0; i < 10; i++) {
            // Math.random times 26 plus 97 lies in 97 to 122, the char codes a to z; 0.5 gives
            // 110, which is n.
            fileName = fileName + (char) (int) (Math.random() * 26.0 + 97.0);
        }
        return fileName;
    }



    public Uri getTempUri() {
        // Null while a save is queued or running, when the file may not yet hold the latest
        // bitmap.
        if (isTaskIdle()) {
            return Uri.fromFile(new File(TEMP_DIR, fileName));
        }
        return null;
    }


    /**
     * Decodes the file; if decoding fails the editor's current bitmap is returned, otherwise a
     * mutable copy replaces the decoded bitmap, which is recycled, or the decoded one is returned
     * when copying fails. A missing file or an error gives null.
     */
    public final Bitmap loadSavedBitmap() {
        Bitmap bitmap = null;
        Bitmap resultBitmap = null;
        File resultFile = new File(TEMP_DIR, fileName);
        try {
            if (resultFile.exists()) {
                bitmap = BitmapFactory.decodeFile(resultFile.toString());
                if (bitmap == null) {
                    return editor.getCurrentBitmap();
                }

                resultBitmap = bitmap.copy(bitmap.getConfig(), true);

                if (resultBitmap == null) {
                    return bitmap;
                } else {
                    bitmap.recycle();
                }
                return resultBitmap;
            }
        } catch (final OutOfMemoryError e) {
            e.printStackTrace();
            ErrorHandler.handleOutOfMemory(editor);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public final boolean isTaskIdle() {
        return this.saveTask.getStatus() != AsyncTask.Status.RUNNING;
    }

    public void startSave(final Bitmap mainBitmap) {
        // An AsyncTask runs only once, so a started task is replaced.
        if (saveTask.getStatus() != AsyncTask.Status.PENDING) {
            saveTask = new SaveTask();
        }

        // A null bitmap returns only after the task is replaced, leaving a PENDING task for the
        // next call.
        if (mainBitmap == null) {
            return;
        }

        try {
            if (mainBitmap.getConfig() == null || mainBitmap.isRecycled()) {
                return;
            }
            // The save writes an immutable copy, so later changes to mainBitmap do not reach the
            // file.
            Bitmap copiedView = mainBitmap.copy(mainBitmap.getConfig(), false);
            if (copiedView == null) {
                return;
            }
            // SAVE_EXECUTOR writes the saves in call order, so the file ends with the latest
            // bitmap.
            saveTask.executeOnExecutor(SAVE_EXECUTOR, copiedView);
        } catch (final OutOfMemoryError e) {
            e.printStackTrace();
            ErrorHandler.handleOutOfMemory(editor);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
