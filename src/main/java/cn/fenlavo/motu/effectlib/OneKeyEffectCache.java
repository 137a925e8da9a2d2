/*
 * Caches effect results as PNG files in the temp directory, keyed by label. sIncludeLabels holds
 * labels opted in through addInclude, and sLabels holds labels whose file was written since the
 * last clear. add writes only for included labels. get decodes a file only when both sets contain
 * the label. clear forgets written files but keeps the include set, so old files on disk are
 * ignored until they are rewritten.
 */
package cn.fenlavo.motu.effectlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;

import cn.garrilix.lib.exception.OtherException;
import cn.garrilix.lib.exception.SDCardFullException;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import app.editor.BitmapUtils2;
import cn.garrilix.lib.utils.ImageFileUtilsCompat;
import cn.garrilix.lib.Directories;

/***
 * 一键特效的缓存
 */
public class OneKeyEffectCache {
	private static Set<String> sLabels = new HashSet<String>();
	private static Set<String> sIncludeLabels = new HashSet<String>();
	/**
	 * Passed as both width and height bounds to decodeSampled.
	 */
	private static final int MAX_SIZE = 9999;

	public static void add(Context cx, String label, Bitmap bmp) {
		if (sIncludeLabels.contains(label)) {
			addToFile(cx, label, bmp);
		}
	}

	public static void addInclude(String label){
		sIncludeLabels.add(label);
	}
	
	private static void addToFile(Context cx, String label, Bitmap bmp) {
		// Removed before saving, so a failed save leaves the label out and get will not read a
		// stale file.
		sLabels.remove(label);
		try {
			ImageFileUtilsCompat.saveImage(cx, bmp, // bitmap
					Directories.getTempPath(), // folder
					label, // filename
					CompressFormat.PNG.ordinal(), // format
					100 // quality
			);
			// Reached only when saveImage returns without throwing.
			sLabels.add(label);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OtherException e) {
			e.printStackTrace();
		} catch (SDCardFullException e) {
			e.printStackTrace();
		}
	}

	public static void clear() {
		sLabels.clear();
	}

	public static Bitmap get(Context cx, String label) {
		// Labels never opted in always miss, even if a file exists.
		if (!sIncludeLabels.contains(label)) {
			return null;
		}

		Bitmap b = getFromFile(cx, label);
		if (b == null) {
			return null;
		}
		
		if (b.isRecycled()){
			return null;
		}
		
		return b;
	}

	private static Uri getFileUri(String label) {
		File f = new File(Directories.getTempPath() + label + ".png");
		return Uri.fromFile(f);
	}

	private static Bitmap getFromFile(Context cx, String label) {

		Bitmap b = null;
		if (sLabels.contains(label)){
			Uri uri = getFileUri(label);
			try {
				b = BitmapUtils2.decodeSampled(cx, uri, MAX_SIZE, MAX_SIZE);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				return null;
			}
		}
		
		return b;
	}

}
