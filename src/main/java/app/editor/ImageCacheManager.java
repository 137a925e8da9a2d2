package app.editor;

import com.selfie.beautycam.camera.makeup.R;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import cn.garrilix.lib.utils.ImageFileUtils;
import cn.fenlavo.motu.effectlib.GlobalBitmapController;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import cn.garrilix.lib.Directories;
import cn.garrilix.motu.photowonder.MainApplication;

/**
 * Saves a copy of a bitmap to a randomly named .dat file in the cache directory and loads it back
 * into the editor.
 */
public class ImageCacheManager {
	private ImageEditor host;
	private final String fileName;

	private ProgressDialog progressDialog;

	private boolean waiting = false;

	private static final FileFilter datFileFilter = new FileFilter() {
		public boolean accept(File file) {
			// Every instance uses the ".dat" suffix, so clearCache removes the files of all
			// instances.
			return !file.isDirectory() && file.getName().matches("^.*\\.dat$");
		}
	};
	private static final String cacheDir = Directories.getCacheDir();

	public ImageCacheManager(int cacheSize, ImageEditor host) {
		this.host = host;
		// Ten random lowercase letters plus ".dat", such as "kqzmaebwtr.dat".
		fileName = randomFileName() + ".dat";
	}

	private SaveBitmapTask saveTask = new SaveBitmapTask();
	// Saves run one at a time in call order on their own thread, not queued behind other
	// AsyncTasks.
	private static final Executor SAVE_EXECUTOR = Executors.newSingleThreadExecutor();

	public class SaveBitmapTask extends AsyncTask<Bitmap, Void, Void> {

		@Override
		protected Void doInBackground(Bitmap... bitmaps) {
			Logger.debug("CheckPoint", "Save Run");
			saveBitmapToFile(bitmaps[0]);
			return null;
		}

		protected void onPostExecute(Void Result) {
			Logger.debug("CheckPoint", "Save finished.");
			try {
				// Only the latest save answers a waiting restore. The status turns FINISHED only after
				// onPostExecute returns, so the restore is posted.
				if (waiting == true && this == saveTask) {
					waiting = false;
					Logger.debug("CheckPoint", "after processing");
					MainApplication.postMain(new Runnable() {
						@Override
						public void run() {
							restoreSavedBitmap();
						}
					});
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
			e.printStackTrace();
			}
		};
	}

	public void restoreSavedBitmap() {
		// While a save runs, this only shows a non-cancelable dialog; the load follows when the save
		// ends.
		if (saveTask.getStatus() == AsyncTask.Status.RUNNING) {
			waiting = true;
			Logger.debug("CheckPoint", "Waiting");
			final Context context = host.getMainView().getContext();
			progressDialog = ProgressDialog.show(context, context.getString(R.string.wait_title),
					context.getString(R.string.wait_message), true, false);
		} else {
			waiting = false;
			Logger.debug("CheckPoint", "Donot wait");
			RequestBuilder<Bitmap> request = Glide.with(host.overlayLayout).asBitmap();
			// The file is rewritten under the same name, so no cached copy of it is used.
			request = request.load(new File(cacheDir, fileName)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
			request.into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, Transition<? super Bitmap> target) {
					// Falls back to the current main bitmap when the file yields nothing.
					if (resource == null) {
						resource = host.getMainBitmap();
					}

					LayoutController2 hostEditor = host.getHost();
					hostEditor.getBitmapController().setBeautyBitmap(resource);
					hostEditor.getBitmapController().getFinalBitmapAsync(new GlobalBitmapController.BitmapCallback() {
						@Override
						public void onFinish(Bitmap bitmap) {
							host.setMainBitmap(bitmap);
							host.getMainOverlay().refreshMatrix();
						}
					});
				}
			});
		}
	}

	private String randomFileName() {
		String outStr = new String();
		// 小写的ASCII码97-122
		for (int i = 0; i < 10; i++) {
			// Math.random() is in [0,1), so this gives 97..122, which is 'a'..'z'.
			int ascii = (int) ((Math.random() * 26) + 97);
			char ch = (char) ascii;

			outStr += ch;
		}

		return outStr;
	}

	public Uri getSavedUri() {
		// Returns null while a save runs. Otherwise it returns the file URI even if no save has
		// happened.
		if (isTaskFinished()) {
			return Uri.fromFile(new File(cacheDir, fileName));
		} else {
			return null;
		}
	}

	private boolean isTaskFinished() {
		return saveTask.getStatus() != AsyncTask.Status.RUNNING;
	}

	private void saveBitmapToFile(Bitmap bitmap) {
		File file = null;
		try {
			(new File(cacheDir)).mkdirs();
			file = new File(cacheDir, fileName);
			ImageFileUtils.saveBitmapUsingLight(bitmap, 100,
					file.getAbsolutePath());
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (file != null) {
			// Runs after every attempt, including failed ones.
			file.deleteOnExit();
		}
	}

	public void saveAsync(Bitmap bitmap) {
		// An AsyncTask runs only once, so a started task is replaced. SAVE_EXECUTOR writes the saves
		// in call order, so the file ends with the latest bitmap.
		if (saveTask.getStatus() != AsyncTask.Status.PENDING) {
			saveTask = new SaveBitmapTask();
		}
		if (bitmap == null) {
			return;
		}
		try {
			if (bitmap.getConfig() == null) {
				return;
			}
			if (bitmap.isRecycled()) {
				return;
			}
			// The save works on an immutable copy, so the caller may change or recycle the
			// original meanwhile.
			Bitmap copy = bitmap.copy(bitmap.getConfig(), false);
			if (copy == null) {
				return;
			}
			saveTask.executeOnExecutor(SAVE_EXECUTOR, copy);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void clearCache() {
		File[] listFiles = new File(cacheDir).listFiles(datFileFilter);
		// Null when the directory does not exist.
		if (listFiles == null) {
			return;
		}
		for (int i = 0; i < listFiles.length; ++i) {
			listFiles[i].delete();
		}
	}

	public void setActive(boolean active) {

	}
}
