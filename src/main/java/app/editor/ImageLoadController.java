/*
 * Loads an image into the editor and writes bitmaps or copied images as uniquely numbered files
 * under the custom root directory. loadFromIntent pulls a Uri from the launching intent and passes
 * it to openImageBackground from ImageFile, showing a progress dialog that notifyLoaded dismisses
 * before calling the BitmapCallback. saveBitmapWithCallback and loadImage both start a SaveTask on
 * the thread pool, which either copies a Uri's file or encodes a Bitmap, and then report a result
 * code, the new Uri and a tag to the stored ResultCallback on the main thread. A new SaveTask
 * starts only when the previous one is not running.
 */
package app.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import cn.garrilix.lib.Directories;
import cn.garrilix.lib.ImageFile;
import cn.garrilix.lib.SettingUtil;
import cn.garrilix.lib.exception.OtherException;
import cn.garrilix.lib.exception.SDCardFullException;
import cn.garrilix.lib.utils.ImageFileUtilsCompat;
import cn.garrilix.motu.dailog.SdcardFullDialog;
import cn.garrilix.motu.photowonder.MainApplication;
import cn.garrilix.motu.photowonder.MotuProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

public class ImageLoadController extends ImageFile {

    public MotuProgressDialog progressDialog = null;
    /**
     * Size bounds handed to openImageBackground; both stay 0 when the no-argument constructor is
     * used.
     */
    public int maxWidth;
    public int maxHeight;
    public BitmapCallback bitmapCallback;
    /**
     * Must be an Activity before loadFromIntent runs, because it is cast to read the launching
     * intent; set through setContext.
     */
    public Context context;
    /**
     * Most recently started task; its status decides whether a new save or copy may begin.
     */
    public SaveTask saveTask;
    /**
     * Cleared after one delivery in onPostExecute, so each request gets at most one result.
     */
    public ResultCallback resultCallback;

    public ImageLoadController(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public ImageLoadController() {
    }

    public static interface BitmapCallback {
        public void onLoaded(int retCode, Bitmap bitmap);
    }

    public static interface ResultCallback {
        public void onResult(int retCode, Uri uri, Object tag);
    }

    /**
     * Appends the smallest index from 1 whose file does not exist yet: with name_1 and name_2
     * present the result is name_3. For a temp name the type stays 0, so only .jpg files are
     * checked; otherwise the save-type setting picks .png (1) or .jpg (0).
     */
    public static String newImageName(boolean temp) {
        String fileName = Directories.getCameraImageFileName();

        int index = 1;
        int type = 0;
        if (!temp)
            type = SettingUtil.getSaveType();
        while (fileExists(fileName + "_" + index, type)) {
            index++;
        }
        fileName += "_" +index;
        return fileName;
    }

    /**
     * 从 intent 中取出图片的 Uri
     */
    public static Uri getUriFromIntent(Intent intent) {
        // Tries EXTRA_STREAM, then the "ImageUri" extra, then the intent data, stopping at the
        // first non-null; an exception is printed and whatever was found so far, possibly null, is
        // returned.
        Uri uri = null;
        try {

            uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri == null) {
                uri = (Uri) intent.getParcelableExtra("ImageUri");
            }
            if (uri == null) {
                uri = intent.getData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Looks only in the custom root directory; type 1 checks a .png name and type 0 a .jpg name.
     */
    public static boolean fileExists(String name, int type) {
        // 找到扩展名
        String filePath = "";
        if (type == 1)
            filePath = Directories.getCustomRootPath() + name + ".png";
        else if (type == 0)
            filePath = Directories.getCustomRootPath() + name + ".jpg";
        File file = new File(filePath);
        // 检查文件存在 文件已经存在
        if (file.exists())
            return true;

        return false;
    }

    /**
     * Same check as fileExists, but with the root directory supplied by the caller.
     */
    public static boolean imageFileExists(String fileRootPath, String fileName, int fileType) {
        String filePath = "";
        if (fileType == 1)
            filePath = fileRootPath + fileName + ".png";
        else if (fileType == 0)
            filePath = fileRootPath + fileName + ".jpg";
        File file = new File(filePath);
        // 文件已经存在
        if (file.exists())
            return true;

        return false;
    }

    /**
     * Picks the first free name_index for the current save type under the custom root and writes
     * the bitmap there at quality 100.
     */
    public static Uri saveBitmap(Context context, Bitmap bitmap) throws OtherException,
            SDCardFullException, IOException {
        String fileName = Directories.getCameraImageFileName();

        int index = 1;
        while (imageFileExists(Directories.getCustomRootPath(), fileName + "_" + String.valueOf(index),
                SettingUtil.getSaveType())) {
            index++;
        }
        fileName += "_" + String.valueOf(index);
        return ImageFileUtilsCompat.saveImageByDefaultType(context, bitmap, Directories.getCustomRootPath(), fileName, 100);
    }

    /**
     * An exception from dismiss is only logged, so the BitmapCallback still receives the code and
     * bitmap.
     */
    public void notifyLoaded(int retCode, Bitmap bitmap) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.logError("MainImageControl", e.getMessage());
        }

        if (bitmapCallback != null)
            bitmapCallback.onLoaded(retCode, bitmap);
    }

    public void loadFromIntent(Handler handler) {
        Activity edit = (Activity) context;
        Intent intent = edit.getIntent();
        //从 intent 中取出 uri
        Uri loadUri = getUriFromIntent(intent);

        //pwcamera 中取出是否是拍照
        boolean fromCamera = intent.getBooleanExtra("pwcamera", false);
        loadImage2(handler, loadUri, fromCamera);
    }

    /**
     * A null Uri reports -3 with no bitmap and starts nothing; otherwise loading begins in the
     * background and the progress dialog is shown until notifyLoaded dismisses it.
     */
    public final void loadImage2(Handler handler, Uri loadUri, boolean fromCamera) {
        if (loadUri != null) {
            openImageBackground(context, loadUri, maxWidth, maxHeight, handler, fromCamera);
            progressDialog = MotuProgressDialog.showLoading(context);
        } else {
            notifyLoaded(-3, null);
        }
    }

    /**
     * Returns false without starting anything while the previous task is RUNNING; resultCallback
     * is replaced before that check, so even a refused call changes which callback the running
     * task reports to.
     */
    public boolean saveBitmapWithCallback(Context context, Bitmap bitmap, Object tag, ResultCallback callback) {
        resultCallback = callback;
        if (saveTask == null || saveTask.getStatus() != AsyncTask.Status.RUNNING) {
            saveTask = new SaveTask();
            saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, bitmap, tag);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same flow as saveBitmapWithCallback, but passes a Uri, which SaveTask copies into the custom
     * root instead of encoding a bitmap.
     */
    public boolean loadImage(Context context, Uri uri, Object tag, ResultCallback callback) {
        resultCallback = callback;
        if (saveTask == null || saveTask.getStatus() != AsyncTask.Status.RUNNING) {
            saveTask = new SaveTask();
            saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, uri, tag);
            return true;
        } else {
            return false;
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCallback(BitmapCallback l) {
        bitmapCallback = l;
    }

    /**
     * Takes params (Context, Uri or Bitmap, tag) and returns 0 on success, -7 when the SD card is
     * full, -8 on an I/O failure and -1 for any other exception; 0 can come with a null resultUri
     * when the copy returns null or the source is neither type.
     */
    public class SaveTask extends AsyncTask<Object, Void, Integer> {
        public Uri resultUri;
        public Object callbackTag;

        @Override
        public Integer doInBackground(Object... params) {
            Context context = (Context) params[0];
            // Stored before the try, so the tag is passed back on failures too.
            callbackTag = params[2];
            try {
                Object src = params[1];
                if (src instanceof Uri) {
                    resultUri = copyUriToFile(context, (Uri) src);
                } else if (src instanceof Bitmap) {
                    resultUri = saveBitmapToFile(context, (Bitmap) src);
                }
                return 0;
            } catch (OtherException e) {
                e.printStackTrace();
                return -1;
            } catch (SDCardFullException e) {
                e.printStackTrace();
                return -7;
            } catch (IOException e) {
                e.printStackTrace();
                return -8;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }

        @Override
        public void onPostExecute(Integer result) {
            // Runs on the main thread and reads the controller's current resultCallback, not one
            // captured when the task started.
            if (resultCallback != null) {
                resultCallback.onResult(result, resultUri, callbackTag);
                resultCallback = null;
            }
        }

        /**
         * Uses the same numbering as saveBitmap and logs how long the write took.
         */
        public final Uri saveBitmapToFile(Context context, Bitmap bitmap) throws OtherException, SDCardFullException, IOException {
            long start = System.currentTimeMillis();
            String fileName = Directories.getCameraImageFileName();

            int index = 1;
            while (imageFileExists(Directories.getCustomRootPath(), fileName + "_" + String.valueOf(index), SettingUtil.getSaveType())) {
                index++;
            }
            fileName += "_" + String.valueOf(index);

            Uri newUri = ImageFileUtilsCompat.saveImageByDefaultType(context, bitmap, Directories.getCustomRootPath(), fileName, 100);
            long end = System.currentTimeMillis();
            Logger.debug("MainImageControl", "save end time: " + (end - start));

            return newUri;
        }

        public final Uri copyUriToFile(final Context context, Uri uri) throws IOException {
            long start = System.currentTimeMillis();
            // The dialog is only shown; the copy below continues either way.
            if (ImageFileUtilsCompat.isSdcardFull()) {
                // This runs in the background task, so the dialog is made on the main thread.
                MainApplication.postMain(new Runnable() {
                    @Override
                    public void run() {
                        final SdcardFullDialog dialog = new SdcardFullDialog(context);
                        dialog.show();
                    }
                });
            }

            //获取图片的绝对路径
            File prefile = null;
            // A file: Uri converts directly; when that throws, for example for a content: Uri, the
            // path is resolved with getRealPathFromUri and converted again, and if that also fails
            // the method returns null.
            try {
                prefile = new File(new URI(uri.toString()));
            } catch (URISyntaxException e) {
                e.printStackTrace();
                try {
                    String filePath = ImageFileUtilsCompat.getRealPathFromUri(context, uri);
                    Uri fileUri = Uri.fromFile(new File(filePath));
                    prefile = new File(new URI(fileUri.toString()));
                } catch (Exception e1) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    String filePath = ImageFileUtilsCompat.getRealPathFromUri(context, uri);
                    Uri fileUri = Uri.fromFile(new File(filePath));
                    prefile = new File(new URI(fileUri.toString()));
                } catch (Exception e1) {
                    return null;
                }
            }
            // Files under the app's own data directory are refused with null, except those under
            // the temp path.
            if (isInsideAppDataDir(context, prefile)) {
                return null;
            }
            String prefixPath = prefile.getAbsolutePath();

            String postfix = ".jpg";
            if (SettingUtil.getSaveType() == SettingUtil.SAVE_TYPE_PNG)
                postfix = ".png";

            //转存到自定义根目录下
            String fileName = ImageLoadController.newImageName(prefixPath.equals(Directories.getTempPath() + "PhotoEditorCamera.jpg"));
            File newFile = new File(Directories.getCustomRootPath(), fileName + postfix);
            Uri newUri = Uri.fromFile(newFile);
            if (newFile.exists()) {
                newFile.delete();
            }

            Logger.debug("MainImageControl", "prepath: " + prefile.getPath());
            Logger.debug("MainImageControl", "to path: " + newFile.getPath());
            InputStream in = new FileInputStream(prefile);
            OutputStream out = new FileOutputStream(newFile);
            // Copies in 10240-byte chunks; read returns -1 at end of stream, which ends the loop.
            byte[] buffer = new byte[10240];
            int len = in.read(buffer);
            while (len > 0) {
                out.write(buffer, 0, len);
                len = in.read(buffer);
            }
            in.close();
            out.close();
            long end = System.currentTimeMillis();
            Logger.debug("MainImageControl", "rename end time: " + (end - start));

            // Copies outside the temp path are passed to fileScan; copies in the temp path are
            // not.
            if (!newFile.getPath().startsWith(Directories.getTempPath())) {
                ImageFileUtilsCompat.fileScan(context, newFile.getPath());
            }
            return newUri;
        }

        /**
         * Canonical paths resolve ".." and symbolic links before comparing, and the trailing
         * separator stops a sibling such as dataDir2 from matching dataDir. Returns true only for
         * a file under dataDir and outside the temp path; a null dataDir returns false.
         */
        private boolean isInsideAppDataDir(Context context, File file) throws IOException {
            String dataDir = context.getApplicationInfo().dataDir;
            if (dataDir == null) {
                return false;
            }
            String path = file.getCanonicalPath();
            String base = new File(dataDir).getCanonicalPath() + File.separator;
            if (!path.startsWith(base)) {
                return false;
            }
            String tempPath = Directories.getTempPath();
            if (tempPath != null && tempPath.length() > 0) {
                String tempBase = new File(tempPath).getCanonicalPath() + File.separator;
                if (path.startsWith(tempBase)) {
                    return false;
                }
            }
            return true;
        }
    }

}
