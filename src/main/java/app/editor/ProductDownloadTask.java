/*
 * Downloads a product's zip on a background thread, unpacks it and arranges its files.
 * doInBackground streams the archive from mZipUrl to zipPath and publishes progress after each
 * chunk, then calls finishDownload, which checks every entry name, unzips into the accessory
 * folder, fetches or copies an index icon, renames subfolders and registers the result. Listeners
 * get progress on the UI thread through onProgressUpdate, but onFailed is called from the worker
 * thread. The cancelled flag is polled by the copy loop and by finishDownload, and onPostExecute
 * then removes the task from the registry and clears the product's flag.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import cn.garrilix.motu.materialstore.ProductInformation;
import cn.garrilix.motu.materialstore.ProductType;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.io.FileInputStream;

/**
 * 下载任务
 *
 */
public class ProductDownloadTask extends AsyncTask<Void, Long, Void> {
    /**
     * 当前下载任务产品信息 ,带有zip包下载位置
     */
    public ProductInformation productInfo;
    /**
     * 下载任务的监听器
     */
    public interface DownloadListener{
        void onProgress(long downloaded, long total);
        void onFailed();
    }
    /**
     * Copy-on-write, so listeners added or removed on the UI thread while the worker iterates the
     * list do not cause a ConcurrentModificationException.
     */
    public List<DownloadListener> listeners=new CopyOnWriteArrayList<>();
    public ProductDownloadTask(ProductInformation info,DownloadListener listener){
        productInfo = info;
        zipPath = DecorationPaths.getTempMaterialDir() + productInfo.mProductId + ".zip";
        // Field initializers run before this body, so this 1.1 replaces the 1.0 default. The
        // reported total is 10% larger than the content length, so the copy loop stops near 91%
        // (1,000,000 of 1,100,000) and only finishDownload reports completion.
        progressScale = 1.1f;
        // A null listener is stored as given; every notification loop skips nulls.
        listeners.add(listener);
    }
    /**
     * 停止下载的做标
     */
    public volatile boolean cancelled=false;
    /**
     * 下载请求的连接
     */
    public HttpURLConnection connection = null;
    /**
     * 素材的总大小
     */
    public long totalSize = 0;
    /**
     * 下载回来的大小
     */
    public long downloadedSize = 0;
    /**
     * 进度比例
     */
    public float progressScale = 1.0f;
    /**
     * zip包路径
     */
    public String zipPath;
    /**
     * 读取输入流的全部字节
     */
    public static byte[] readStream(InputStream inputstream) throws Exception {
        // Reads 1024-byte chunks until end of stream and closes the input stream too, so callers
        // must not reuse it.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inputstream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inputstream.close();
        return outStream.toByteArray();
    }
    public void addListener(DownloadListener listener){
        if(listener!=null){
            listeners.add(listener);
            // Replays the current progress at once so a listener that joins late sees where the
            // download stands, scaled like the copy loop; before the connection opens this is (0,
            // 0).
            listener.onProgress(downloadedSize, (long)(totalSize*progressScale));
        }

    }
    @Override
    public Void doInBackground(Void... voids) {
        InputStream inputStream = null;
        FileOutputStream outStream = null;
        try {
            URL url = new URL(productInfo.mZipUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "photo_wonder");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setRequestMethod("GET");
            // getContentLength returns -1 when the length is unknown, and the scaled total then
            // becomes -1 as well.
            totalSize = connection.getContentLength();
            // Any other status skips the copy without notifying listeners and goes straight on to
            // finishDownload.
            if (connection.getResponseCode() == 200) {
                inputStream = connection.getInputStream();
                File zip = new File(zipPath);
                // An old file at zipPath is deleted and missing parent folders are created, so
                // each attempt writes a fresh archive.
                if (zip.exists()) {
                    zip.delete();
                }
                if (!zip.getParentFile().exists()) {
                    zip.getParentFile().mkdirs();
                }
                zip.createNewFile();
                outStream = new FileOutputStream(zip);
                downloadedSize = 0;
                byte[] buffer = new byte[4 * 1024];
                int len = 0;
                // The cancelled flag is checked before each read; once it is set the loop stops,
                // leaving a partial file, and finishDownload returns early.
                while (!cancelled && (len = inputStream.read(buffer)) != -1) {
                    Logger.debug("downloadtask","read file size "+len+"sum "+downloadedSize+"total "+totalSize);
                    outStream.write(buffer, 0, len);
                    downloadedSize += len;
                    // publishProgress hands the values to onProgressUpdate on the UI thread.
                    publishProgress(downloadedSize, (long)(totalSize * progressScale));
                }
                inputStream.close();
                inputStream = null;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Failures notify listeners on this worker thread and return early, so finishDownload
            // is not run.
            for (DownloadListener listener:listeners)
            if(listener!=null)listener.onFailed();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            for (DownloadListener listener:listeners)
                if(listener!=null)listener.onFailed();
            return null;
        } finally {
            // Runs on both the normal and the early-return paths, closing both streams and
            // dropping the connection.
            if (outStream != null) {
                try {
                    outStream.close();
                    outStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        finishDownload();
        return null;
    }
    public byte[] downloadBytes(String netUrl){

            try {
                URL url = new URL(netUrl);
                // Reuses the shared connection field, replacing the zip connection that was
                // already disconnected in doInBackground.
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("User-Agent", "photo_wonder");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setReadTimeout(100000);
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.setRequestMethod("GET");
                InputStream inputStream = connection.getInputStream();
                // Returns the body only on status 200; any other status or any exception,
                // including one from getInputStream, yields null.
                if (connection.getResponseCode() == 200) {
                    return readStream(inputStream);
                }
            } catch (Exception e) {
            }
        return  null;
    }
    @Override
    public void onPostExecute(Void aVoid) {
        // Runs after doInBackground returns, whether the download succeeded, failed or was stopped
        // through the cancelled flag; the registry key is the product id as a string.
        DownloadRegistry.getInstance().removeTask(productInfo.mProductId+"");
        AppPrefs.setFlagForId(productInfo.mProductId, false);
    }

    @Override
    public void onProgressUpdate(Long... values) {
            // values[0] is the downloaded byte count and values[1] the scaled total.
            long completedSize = values[0];
            long totalSize     = values[1];
        for (DownloadListener listener:listeners)
            if(listener!=null)listener.onProgress(completedSize, totalSize);
    }
    public void removeListener(DownloadListener listener) {
        if (listener != null && listeners != null)
            listeners.remove(listener);
    }

    /**
     * The path is built as folder + name with no separator added, which is why finishDownload
     * passes a name starting with "/"; mkdir creates only the last folder level, and PNG is
     * lossless, so the quality of 80 has no effect.
     */
    public void saveBitmap(Bitmap bitmap, String folder, String name) throws IOException {
        File file=new File(folder);
        if (!file.exists())
            file.mkdir();
        file = new File(folder + name);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
            bos.flush();
        } finally {
            bos.close();
        }
    }

    /**
     * 检查zip包内所有条目都位于解压目录之内
     */
    private static void checkZipEntries(String zipFile, String destDir) throws IOException {
        // Each entry name is resolved under the canonical destination and must keep its prefix.
        // Both the central directory (ZipFile) and the local headers (ZipInputStream) are checked,
        // because the two listings can differ.
        String base = new File(destDir).getCanonicalPath() + File.separator;
        ZipFile zf = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                checkEntryName(base, destDir, entries.nextElement().getName());
            }
        } finally {
            zf.close();
        }
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                checkEntryName(base, destDir, entry.getName());
            }
        } finally {
            zis.close();
        }
    }

    private static void checkEntryName(String base, String destDir, String name) throws IOException {
        // A separator is appended to both paths, so a sibling such as /d2 does not pass for base
        // /d, and "../x" under /d resolves to /x/ and throws; an entry naming the folder itself
        // resolves to base and passes.
        String path = new File(destDir, name).getCanonicalPath() + File.separator;
        if (!path.startsWith(base)) {
            throw new IOException("Zip entry outside target folder: " + name);
        }
    }

    /**
     * 下载结束后解压并整理素材
     */
    public final void finishDownload() {
        // When stopped there is no unzip and no listener call, and the partial zip stays in place.
        if (cancelled) {
            return;
        }
        ProductInformation info = productInfo;
        try {
            String unzipDir = ProductTypeMap.getDefaultName(ProductType.ACCESSORY, true) + info.mProductId;
            // The check runs before anything is extracted; its IOException reaches the generic
            // catch below and reports failure.
            checkZipEntries(zipPath, unzipDir);
            DecorationStorage.unzip(zipPath, unzipDir);

            File zip = new File(zipPath);
            if (zip.exists()) {
                zip.delete();
            }

            // The archive must contain a folder named after the product id inside the unzip
            // folder; otherwise listeners are told the download failed.
            File itemFolder = new File(ProductTypeMap.getDefaultName(ProductType.ACCESSORY, true) + info.mProductId + "/" + info.mProductId);
            if (itemFolder.exists()) {
                // decodeByteArray returns null for bytes it cannot decode, and the exception this
                // causes in saveBitmap lands in the catch below as a failure.
                byte[] bytes=downloadBytes(info.mIconUrl);
                if(bytes!=null){
                    saveBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), itemFolder.getParent(), "/index.png");
                }else{
                    // Without a downloaded icon, a file from the item folder is copied as
                    // index.png; listFiles has no defined order, and an empty folder throws an
                    // exception that is reported as a failure.
                    FileUtils.copyFile(itemFolder.listFiles()[0].getPath(), itemFolder.getParent() + "/index.png");
                }
                // Ends with the layout icon/, img/ and index.png inside the product's folder.
                itemFolder.renameTo(new File(itemFolder.getParent() + "/icon"));
                new File(itemFolder.getParent() + "/" + info.mProductId + "_img").renameTo(new File(itemFolder.getParent() + "/img"));

                DownloadRegistry.getInstance().add(new IconFolderList(itemFolder.getParent()));
                // Publishes equal values so listeners can treat the download as complete; this is
                // the only place where the reported downloaded count meets the total.
                publishProgress(totalSize, totalSize);
            } else {
                for (DownloadListener listener:listeners)
                    if(listener!=null) listener.onFailed();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            for (DownloadListener listener:listeners)
                if(listener!=null) listener.onFailed();
        } catch (Exception e) {
            e.printStackTrace();
            for (DownloadListener listener:listeners)
                if(listener!=null)listener.onFailed();
        }catch (OutOfMemoryError error){
            error.printStackTrace();
            for (DownloadListener listener:listeners)
                if(listener!=null)listener.onFailed();
        }

    }

}
