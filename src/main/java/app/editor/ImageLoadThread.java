/*
 * Background thread that loads a uri through Glide at width x height, blocking until done. In
 * legacy mode it can also write a copy to the custom root directory. It then always posts a
 * message with what=1, the bitmap in obj and a status in arg1. arg1 is 0 on success, -5 on out of
 * memory, -2 on IOException and -1 otherwise; obj can be null when loading failed.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import cn.garrilix.lib.exception.OtherException;
import cn.garrilix.lib.exception.SDCardFullException;

import java.io.IOException;

import cn.garrilix.lib.utils.ImageFileUtilsCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import cn.garrilix.lib.Directories;

public class ImageLoadThread extends Thread {
	public Handler handler;

	public Context context;

	public Uri uri;

	public Bitmap result;

	public int width;
	public int height;

	public boolean saveToGallery;

	/**
	 * handler must be non-null, because run sends to it without a check.
	 */
	public ImageLoadThread(final Context context, final Uri uri, int width, int height, final Handler handler,final boolean saveToGallery) {
		this.context = context;
		this.uri = uri;
		this.width = width;
		this.height = height;
		this.handler = handler;
		this.saveToGallery = saveToGallery;
	}

	@Override
	public void run() {
		Logger.debug("OpenMainImageThread", "start open pe_main image");
		
		int errorCode = -1;
		String imgPath = "";
		try {
			Uri newUri = uri;
			Integer newWidth = width;
			Integer newHeight = height;
			RequestBuilder<Bitmap> request = Glide.with(context.getApplicationContext()).asBitmap()
					.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL));
			request = request.load(newUri);
			// get() blocks this thread until the load ends. Its ExecutionException or
			// InterruptedException falls to the generic catch and leaves the code at -1.
			result = request.submit(newWidth, newHeight).get();

			//save image to gallery
			if (saveToGallery && AppSettings.isLegacyMode()) {
                imgPath = Directories.getImageFileName();
                // Finds the first free numeric suffix: if _1 and _2 already exist, the copy is
                // saved as _3.
                int count = 1;
                while (SaveTask.fileExists(imgPath + "_" + String.valueOf(count), AppSettings.getSaveType())) {
                    ++count;
                }
                // Only save types 0 and 1 write a file; any other type saves nothing and still
                // reports success.
                if (AppSettings.getSaveType() == 0) {
                    ImageFileUtilsCompat.saveImage(context,result, Directories.getCustomRootPath(), imgPath + "_" + String.valueOf(count), 0,100);
                } else if (AppSettings.getSaveType() == 1) {
                    ImageFileUtilsCompat.saveImage(context,result, Directories.getCustomRootPath(), imgPath + "_" + String.valueOf(count), 1,100);
                }
            }
			// Set only after the save step, so an IOException while saving reports -2 even though
			// result holds the loaded bitmap.
			errorCode = 0;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			errorCode = -5;
		} catch (OtherException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			errorCode = -2;
		} catch (SDCardFullException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		Logger.debug("OpenMainImageThread", "image loaded");

		Message msg = new Message();
		msg.what = 1;
		msg.obj = result;
		msg.arg1 = errorCode;
		handler.sendMessage(msg);
	}
}
