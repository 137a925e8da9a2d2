/*
 * Saves a snapshot of an edited bitmap to a randomly named temp file on a background thread and
 * loads it back later. startSave copies the bitmap and runs a SaveTask on a single-thread
 * executor. The task writes a PNG, tells the listener, and applies the result if a caller asked
 * for it while the save was running. applyResult and applyResultTo load at once when no save is
 * running. Otherwise they set waiting and show a loading dialog. The fields waiting, target,
 * progressDialog and saveTask link these calls, and deleteSingleDataFiles clears every such file
 * in the temp directory.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import cn.garrilix.lib.Directories;
import cn.garrilix.motu.photowonder.MotuProgressDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 直接将结果保存到图片文件
 */

public class PhotoSaver {

    public interface SaveListener {
        void onSaved();
    }

    public ScreenControl host;
    /**
     * Static, so every instance writes into the same directory, each under its own random name.
     */
    public final static String tempDir = Directories.getTempPath();
    // 生成随机字符串作为文件名
    public final String tempFileName = randomName() + ".singledat";
    /**
     * Accepts only files, not directories, whose names end in ".singledat", for example
     * "abcdefghij.singledat".
     */
    public final static FileFilter singleDataFilter = new FileFilter() {
        public boolean accept(File pathname) {
            if (pathname.isDirectory()) {
                return false;
            }
            String filename = pathname.getName();
            if (filename.matches("^.*\\.singledat$")) {
                return true;
            }
            return false;
        }
    };
    public SaveListener listener;
    public MotuProgressDialog progressDialog;
    /**
     * True while an apply call is waiting for a running save. onPostExecute clears it.
     */
    public boolean waiting = false;
    /**
     * The brush target that receives the result after the wait. When it is null, the result goes
     * to the host instead.
     */
    public BrushTarget target;

    public PhotoSaver(final ScreenControl host, final SaveListener listener) {
        this.listener = listener;
        this.host = host;
    }

    /**
     * Removes every .singledat file in the shared temp directory, including files of other
     * instances. If the directory is missing, listFiles returns null and nothing happens.
     */
    public static void deleteSingleDataFiles() {
        File file = new File(tempDir);
        File[] files = file.listFiles(singleDataFilter);
        if (files == null) {
            return;
        }
        for (int j = 0; j < files.length; ++j) {
            files[j].delete();
        }
    }

    public void applyResult() {
        // Only a RUNNING task makes the caller wait. A pending or finished task means the current
        // file, if any, is loaded now.
        if (saveTask.getStatus() == AsyncTask.Status.RUNNING) {
            waiting = true;
            Logger.debug("CheckPoint", "Waiting");
            if (progressDialog != null)
                progressDialog.dismiss();
            // Any earlier loading dialog is dismissed so that only one stays open.
            progressDialog = MotuProgressDialog.showLoading(host
                    .getView().getContext());
        } else {
            waiting = false;
            Logger.debug("CheckPoint", "Donot wait");
            // If there is no file yet, loadBitmap returns null. The host keeps its bitmap, but the
            // view is still redrawn.
            Bitmap bitmap = loadBitmap();
            if (bitmap != null) {
                host.setBitmap(bitmap);
            }
            host.getGroundImage().getView().invalidate();
        }
    }

    public void applyResultTo(BrushTarget target) {
        if (saveTask.getStatus() == AsyncTask.Status.RUNNING) {
            waiting = true;
            this.target = target;
            Logger.debug("CheckPoint", "Waiting");
            if (progressDialog != null)
                progressDialog.dismiss();
            progressDialog = MotuProgressDialog.showLoading(host
                    .getView().getContext());
        } else {
            waiting = false;
            Logger.debug("CheckPoint", "Donot wait");
            // target.reset gets whatever loadBitmap returns, which can be null.
            target.reset(loadBitmap());
            this.target = null;
        }
    }

    /**
     * Builds ten lowercase letters. Each letter is 'a' plus the truncated value of
     * Math.random()*26, so 0.5 gives 97+13=110, the letter 'n'.
     */
    public final String randomName() {
        int i = 10;
        char buffer;
        String name = new String();
        while (i-- > 0) {
            buffer = (char) (Math.random() * 26 + 'a');
            name += buffer;
        }
        return name;
    }

    /**
     * Returns null if the file is missing. If decoding fails, it returns the host's current
     * bitmap. Otherwise it returns a mutable copy and recycles the decoded bitmap. If the copy
     * fails, it returns the decoded bitmap instead. Out-of-memory errors go to ErrorHandler and
     * give null.
     */
    public final Bitmap loadBitmap() {
        File fl = new File(tempDir, tempFileName);
        try {
            if (fl.exists()) {
                Bitmap bmTmp = BitmapFactory.decodeFile(fl.toString());
                if (bmTmp == null) {
                    return host.getCurrentBitmap();
                } else {
                    Bitmap bm = null;
                    bm = bmTmp.copy(bmTmp.getConfig(), true);
                    if (bm == null)
                        return bmTmp;
                    bmTmp.recycle();
                    return bm;
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            ErrorHandler.handleOutOfMemory(host);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the bitmap as a PNG, which ignores the quality of 100, and overwrites any earlier
     * save. IO and memory errors are caught. The file is marked for deletion when the VM exits.
     */
    public final void saveBitmapToFile(Bitmap bitmap) {
        File fl = new File(tempDir, tempFileName);
        try {
            File path = new File(tempDir);
            path.mkdirs();
            fl.createNewFile();
            BufferedOutputStream out = new BufferedOutputStream(
                    new FileOutputStream(fl));
            try {
                Logger.debug("CheckPoint", "prepare to compress");
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            ErrorHandler.handleOutOfMemory(host);
        }
        fl.deleteOnExit();
        // This bitmap is the private copy made in startSave, so recycling it leaves the caller's
        // bitmap untouched.
        bitmap.recycle();
    }

    /**
     * AsyncTask should be executed on UI thread. This must be called on UI
     * thread.
     */
    public SaveTask saveTask = new SaveTask();
    // Saves run one at a time in call order on their own thread, not queued behind other
    // AsyncTasks.
    private static final Executor SAVE_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * An AsyncTask executes only once, so a started task is replaced here. SAVE_EXECUTOR
     * writes the saves in call order.
     */
    public void startSave(Bitmap bitmap) {
        // A task that has started or finished is replaced here, and a pending one is reused. The
        // replacement happens before the input checks, so an early return still leaves a fresh
        // pending task.
        if (saveTask.getStatus() != AsyncTask.Status.PENDING) {
            saveTask = new SaveTask();
        }
        if (bitmap == null) {
            return;
        }
        try {
            if (bitmap.getConfig() == null) {
                return;
            }
            // A recycled bitmap cannot be copied, so nothing is saved.
            if (bitmap.isRecycled()) {
                return;
            }
            Bitmap bm = null;
            // The background write uses an immutable copy, so the caller can keep editing or
            // recycle its own bitmap meanwhile.
            bm = bitmap.copy(bitmap.getConfig(), false);
            if (bm == null) {
                return;
            }

            // SAVE_EXECUTOR has one thread, so saves from all instances run one after another in
            // submission order.
            saveTask.executeOnExecutor(SAVE_EXECUTOR, bm);

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            ErrorHandler.handleOutOfMemory(host);
        }
    }

    public class SaveTask extends AsyncTask<Bitmap, Void, Void> {

        @Override
        public Void doInBackground(Bitmap... bitmaps) {
            Logger.debug("CheckPoint", "Save Run");
            // Runs on the executor thread. The file write and the recycle of the copy both happen
            // here.
            saveBitmapToFile(bitmaps[0]);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            Logger.debug("CheckPoint", "Save finished.");
            // The listener hears about every finished save, including one that a newer save has
            // replaced.
            if (listener != null) {
                listener.onSaved();
            }
            // waiting is set only by applyResult or applyResultTo calls made while a save was
            // running, and the latest save answers it. The loading dialog is dismissed after the
            // result is applied.
            if (waiting && this == saveTask) {
                waiting = false;
                Logger.debug("CheckPoint", "after processing");
                if (target != null) {
                    // A target waiting from applyResultTo is served first. Otherwise the host gets
                    // the loaded bitmap.
                    target.reset(loadBitmap());
                    target = null;
                } else {
                    Bitmap bitmap = loadBitmap();
                    if (bitmap != null) {
                        host.setBitmap(bitmap);
                    }
                    host.getGroundImage().getView().invalidate();
                }
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        }

    }
}
