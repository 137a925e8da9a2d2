/*
 * Downloads a sticker zip in the background, unpacks it into the sticker directory and reports to
 * listeners. doInBackground streams the response into a temp zip, publishing byte counts that
 * onProgressUpdate passes to each listener on the UI thread. finishDownload unzips the archive,
 * deletes the temp file and signals success by publishing loaded equal to total. Failures call
 * onFinished with null, or with the HTTP status for a non-OK response. onPostExecute removes the
 * task from NetworkTaskManager by sticker id.
 */
package app.editor;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadTask extends AsyncTask<Void, Long, Void> {

	public interface Listener {
		void onProgress(long loaded, long total);
		void onFinished(String reason);
	}

	/**
	 * A copy-on-write list lets the background loop iterate while another thread adds a listener,
	 * without a ConcurrentModificationException.
	 */
	public List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
	public StickerIcon item;
	public String tempPath;
	/**
	 * Checked before each read: setting it stops the copy, leaves the partial temp file and skips
	 * finishDownload. No listener is told in that case.
	 */
	public boolean cancelled = false;
	public HttpURLConnection connection = null;
	public long totalBytes = 0, downloadedBytes = 0;
	public float sizeFactor = 1.0F;

	public DownloadTask(StickerIcon item, Listener listener){
		this.item = item;
		this.tempPath = AppPaths.getZipDir() + this.item.getStickerId() + ".zip";
		// The inflated total keeps progress below 100% while bytes arrive. For example, a content
		// length of 1,000,000 gives a total of 1,100,000, so the finished stream shows about 91%
		// until finishDownload publishes total over total.
		sizeFactor = 1.1F;
		listeners.add(listener);
	}

	@Override
	public Void doInBackground(Void... params) {
		if ( item.isDownloaded() ){
			return null;
		}

		InputStream in = null;
		FileOutputStream fos = null;
		try {
			String urlValue = item.getZipUrl();
			URL url = new URL(urlValue);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("User-Agent", "photo_wonder");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setReadTimeout(60000);
			connection.setRequestProperty("Accept-Encoding", "identity");
			connection.setRequestMethod("GET");
			totalBytes = connection.getContentLength();
			// getContentLength returns -1 when the server omits the length, so the item's own size
			// is used instead.
			if (totalBytes <= 0) {
				totalBytes = item.getSize();
			}
			// A compound assignment casts the float product back to long, dropping any fraction.
			totalBytes *= sizeFactor;
			int responseCode = connection.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				for (Listener listener: listeners){
					if (listener != null){
						listener.onFinished(""+responseCode);
					}
				}	
				return null;
			}
			in = connection.getInputStream();
			File file = new File(tempPath);
			if(file.exists()){
				file.delete();
			}
			if(!file.getParentFile().exists()){
				file.getParentFile().mkdirs();
			}
			file.createNewFile();

			fos = new FileOutputStream(file);
			downloadedBytes = 0;
			byte[] b = new byte[4096];
			int len = 0;
			while (!cancelled && (len = in.read(b)) != -1) {
				fos.write(b, 0, len);
				downloadedBytes += len;
				// Each chunk publishes the running total, so listeners get one update per read of
				// up to 4 KB.
				publishProgress(downloadedBytes, totalBytes);
			}

			in.close();
			try {
				fos.close();
			} catch (IOException e){
				e.printStackTrace();
			}

			if (!cancelled) {
				finishDownload();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			for (Listener listener: listeners){
				if (listener != null){
					listener.onFinished(null);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			for (Listener listener: listeners){
				if (listener != null){
					listener.onFinished(null);
				}
			}
		} finally {
			if (in != null){
				try {
					in.close();
				} catch (IOException e){
					e.printStackTrace();
				}
			}
			if (connection != null){
				connection.disconnect();
			}
			if (fos != null){
				try {
					fos.close();
				} catch (IOException e){
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public final void finishDownload(){
		try {
			DecorationUnzipper.unzip(tempPath, AppPaths.getStickerDir() + item.getStickerId());
			if (new File(tempPath).exists()){
				new File(tempPath).delete();
			}
			// The presence of icon.png in the extracted folder is the only check that unpacking
			// produced a usable sticker.
			if (new File(AppPaths.getStickerDir() + item.getStickerId() + "/icon.png").exists()){
				publishProgress(totalBytes, totalBytes);
			} else {
				for (Listener listener: listeners){
					if (listener != null){
						listener.onFinished(null);
					}
				}
			}
		} catch (FileNotFoundException e){
			e.printStackTrace();
			for (Listener listener: listeners){
				if (listener != null){
					listener.onFinished(null);
				}
			}
		} catch (Exception e){
			e.printStackTrace();
			for (Listener listener: listeners){
				if (listener != null){
					listener.onFinished(null);
				}
			}
		} catch (OutOfMemoryError e){
			e.printStackTrace();
			for (Listener listener: listeners){
				if (listener != null){
					listener.onFinished(null);
				}
			}
		}
	}

	@Override
	public void onPostExecute(Void dummy){
		// Runs after success and failure alike, so the task is always unregistered once
		// doInBackground returns.
		NetworkTaskManager.getInstance().removeTask("" + item.getStickerId());
	}

	@Override
	public void onProgressUpdate(Long... values) {
		long loaded = values[0];
		long total = values[1];
		for (Listener listener: listeners){
			if (listener != null){
				listener.onProgress(loaded, total);
			}
		}
	}

	/**
	 * Parameters of a download that the work scheduler queues (see DownloadTaskValidator and
	 * DownloadQueue): the task, the network it may use, the url, the expected size and the type
	 * ("download", "preload_bkg" or "preload_file").
	 */
	public static class Params {
		public long taskId;
		public String network;
		public String url;
		public int size;
		public String type;
	}
}
