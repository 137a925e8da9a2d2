package app.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import com.selfie.beautycam.camera.makeup.R;

import cn.fenlavo.motu.photowonder.MotuProgressDialog;
import cn.garrilix.lib.exception.OtherException;
import cn.garrilix.lib.exception.SDCardFullException;
import cn.garrilix.lib.utils.ImageFileUtilsCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import cn.garrilix.lib.Directories;

/**
 * Opens the fenlavo editor's photo and saves its results into the save folder
 * (Directories.getCustomRootPath), as IMG_..._N.jpg or .png after the save type setting.
 */
public class SaveTask extends ImageLoader {

    public interface OnImageOpenedListener {
        void onImageOpened(int status, Bitmap bitmap);
    }

    public interface Callback {
        void onResult(int resultCode, Uri uri, Object tag);
    }

    public int maxWidth;
    public int maxHeight;
    public Context context;
    public OnImageOpenedListener openedListener;
    public MotuProgressDialog progressDialog;

    /**
     * maxWidth and maxHeight bound the decoded photo; the no-argument constructor is for saving.
     */
    public SaveTask(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public SaveTask() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setOnImageOpenedListener(OnImageOpenedListener listener) {
        this.openedListener = listener;
    }

    /**
     * True when the save folder already holds name with the extension of type (0 jpg, 1 png).
     */
    public static boolean fileExists(String name, int type) {
        return new File(Directories.getCustomRootPath(), name + (type == 1 ? ".png" : ".jpg")).exists();
    }

    /**
     * Decodes the photo of the activity's intent ("ImageUri" extra, else its data) off the UI
     * thread; the result comes back through handler and then onBitmapDecoded. Without a photo the
     * listener gets -3 at once. context must be the activity.
     */
    public void loadFromIntent(Handler handler) {
        Intent intent = ((Activity) context).getIntent();
        Uri uri = intent.getParcelableExtra("ImageUri");
        if (uri == null) {
            uri = intent.getData();
        }
        if (uri == null) {
            onBitmapDecoded(-3, null);
            return;
        }
        startLoad(context, uri, maxWidth, maxHeight, handler, intent.getBooleanExtra("pwcamera", false));
        progressDialog = MotuProgressDialog.showProgress(context, R.string.loading, 0);
    }

    /**
     * Closes the loading dialog and hands the decoded photo (or the error status) on.
     */
    public void onBitmapDecoded(int status, Bitmap bitmap) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (openedListener != null) {
            openedListener.onImageOpened(status, bitmap);
        }
    }

    public void saveBitmap(Context context, Bitmap bitmap, Object tag, Callback callback) {
        new WriteTask(callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, bitmap, tag);
    }

    /**
     * Copies the file of uri into the save folder. A null uri saves nothing and reports 0 with no
     * uri.
     */
    public void saveUri(Context context, Uri uri, Object tag, Callback callback) {
        new WriteTask(callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, uri, tag);
    }

    /**
     * The first free name IMG_..._N of the save type.
     */
    public static String newImageName() {
        String name = Directories.getImageFileName();
        int index = 1;
        while (fileExists(name + "_" + index, AppSettings.getSaveType())) {
            index++;
        }
        return name + "_" + index;
    }

    /**
     * Result codes: 0 saved, -7 storage full, -8 I/O error, -1 anything else.
     */
    public static class WriteTask extends AsyncTask<Object, Void, Integer> {
        public Callback callback;
        public Uri resultUri;
        public Object tag;

        public WriteTask(Callback callback) {
            this.callback = callback;
        }

        @Override
        public Integer doInBackground(Object... params) {
            Context context = (Context) params[0];
            tag = params[2];
            try {
                if (params[1] instanceof Bitmap) {
                    String name = newImageName();
                    resultUri = ImageFileUtilsCompat.saveImage(context, (Bitmap) params[1],
                            Directories.getCustomRootPath(), name, AppSettings.getSaveType(), 100);
                } else if (params[1] instanceof Uri) {
                    resultUri = copyToSaveDir(context, (Uri) params[1]);
                }
                return 0;
            } catch (SDCardFullException e) {
                e.printStackTrace();
                return -7;
            } catch (IOException e) {
                e.printStackTrace();
                return -8;
            } catch (OtherException e) {
                e.printStackTrace();
                return -1;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }

        @Override
        public void onPostExecute(Integer result) {
            if (callback != null) {
                callback.onResult(result, resultUri, tag);
            }
        }

        public Uri copyToSaveDir(Context context, Uri uri) throws IOException {
            File source = new File(uri.getPath());
            File target = new File(Directories.getCustomRootPath(), newImageName()
                    + (AppSettings.getSaveType() == 1 ? ".png" : ".jpg"));
            target.getParentFile().mkdirs();
            InputStream in = new FileInputStream(source);
            OutputStream out;
            try {
                out = new FileOutputStream(target);
            } catch (IOException e) {
                in.close();
                throw e;
            }
            try {
                byte[] buffer = new byte[10240];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
                out.close();
            }
            MediaScannerConnection.scanFile(context, new String[] {target.getPath()}, null, null);
            return Uri.fromFile(target);
        }
    }
}
