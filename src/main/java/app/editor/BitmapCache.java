/*
 * Decodes drawable resources into bitmaps and keeps them in a process-wide map of weak references
 * keyed by resource id. A bitmap that is still strongly held elsewhere is reused instead of
 * decoded again. loadBitmap only gets Resources from a Context and delegates the work to
 * loadBitmapFromResources.
 */
package app.editor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import java.lang.ref.WeakReference;

public class BitmapCache {

	// Resource id treated as "no resource"; defaults to 0
	public static int noResId;
	
	/**
	 * Entries whose bitmap has been collected stay in the map until the next load of that id
	 * replaces them.
	 */
	public static SparseArray<WeakReference<Bitmap>> bitmapCache = new SparseArray<WeakReference<Bitmap>>();
	
	public static Bitmap loadBitmap(Context context, int resId, ImageEditor editor) {
		Bitmap bmp = null;
		if (context != null && resId != noResId) {
			Resources resources = context.getResources();
			bmp = loadBitmapFromResources(resources, resId, editor);
		}
		return bmp;
	}
			
	public static Bitmap loadBitmapFromResources(Resources resources, int resId, ImageEditor editor) {
		Bitmap bmp = null;
		if (resources != null && resId != noResId) {
			WeakReference<Bitmap> bmpWr = bitmapCache.get(resId);
			if (bmpWr != null && bmpWr.get() != null) {
				bmp = bmpWr.get();
			} else {
				try {
					bmp = BitmapFactory.decodeResource(resources, resId);
					if (bmp != null) {
						bmpWr = new WeakReference<Bitmap>(bmp);
						bitmapCache.put(resId, bmpWr);
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
		}
		return bmp;
	}
}
