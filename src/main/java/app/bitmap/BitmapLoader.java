/*
 * Decodes an image from an app asset or a file path into an ARGB_8888 bitmap and reshapes it in a
 * fixed order. The order is an optional top crop to the target aspect, an optional rotation or
 * rotate-and-mirror, a stretch to exactly the requested width and height, and an optional alpha
 * pass. Each step that produces a new bitmap recycles the previous one, so only the final bitmap
 * reaches the caller. The pixel helpers run the same pipeline, then copy the result into an int
 * array and recycle it.
 */
package app.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {
	/**
	 * Selects the reshaping step in decodeScaled: CROP keeps the top part matching the target
	 * aspect, ROTATE_90 turns the image by 270 degrees, ROTATABLE rotates by 90 and mirrors only
	 * when the target is wider than tall, and NORMAL only scales.
	 */
	public static enum Type {
		NORMAL,
		ROTATABLE,
		CROP,
		ROTATE_90,
	}
	
	public static Bitmap loadBitmap(Context context, String path, int width, int height, Type type) {
		// Reads from the asset manager, and -1 as alpha skips the alpha pass.
		return loadBitmapFrom(context, path, false, width, height, type, -1);
	}
	
	/**
	 * isFile chooses the file system over app assets. An IOException from opening or closing is
	 * printed and null is returned; an undecodable image also yields null.
	 */
	public static Bitmap loadBitmapFrom(Context context, String path, boolean isFile, int width, int height, Type type, int alpha) {
		Bitmap bitmap = null;
		try {
			InputStream in;
			if (isFile) in = new FileInputStream(path);
			else in = context.getAssets().open(path);
			
			try {
				bitmap = decodeStream(in, width, height, type, alpha);
			}
			finally {
				// Closing in finally releases the stream even when decoding throws.
				in.close();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}
	
	public static Bitmap decodeStream(InputStream in, int width, int height, Type type, int alpha) {
		// Clamping to 1 keeps the crop test and the scale factors from dividing by zero.
		if (width <= 0) width = 1;
		if (height <= 0) height = 1;
		
		return decodeScaled(in, width, height, type, alpha, true);
	}
	
	public static Bitmap decodeScaled(InputStream in, int width, int height, Type type, int alpha, boolean scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Density scaling is off, so the crop and scale maths use the image's real pixel size.
        options.inScaled = false;
		Bitmap bmp = BitmapFactory.decodeStream(in, null, options);
		if (bmp == null) return null;
		
		// Example: a 1000x2000 image with a 100x100 target gives 1000*100/100 = 1000 < 2000, so
		// the top 1000x1000 is kept.
		if (type == Type.CROP && bmp.getWidth() * height / width < bmp.getHeight()) {
			Bitmap converted = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getWidth() * height / width);
			// createBitmap can hand back the same object when nothing changes, so only a distinct
			// result replaces and recycles the source.
			if (converted != bmp) {
				bmp.recycle();
				bmp = converted;
			}
		}
		
		Matrix matrix = new Matrix();
		if (type == Type.ROTATE_90) {
			matrix.postRotate(270);
			Bitmap converted = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			if (converted != bmp) {
				bmp.recycle();
				bmp = converted;
			}
		}
		
		// The matrix is still identity here, because a type cannot be both ROTATE_90 and
		// ROTATABLE.
		if (width > height && type == Type.ROTATABLE) {
			matrix.postRotate(90);
			matrix.postScale(-1, 1);
			Bitmap converted = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			if (converted != bmp) {
				bmp.recycle();
				bmp = converted;
			}
		}
		
		if (scale) {
			// The two factors are independent, so aspect is not kept. Example: 200x100 into
			// 100x100 gives sx 0.5 and sy 1.
			float sx = (float)width / bmp.getWidth();
			float sy = (float)height / bmp.getHeight();
			
			matrix = new Matrix();
			matrix.reset();
			matrix.preScale(sx, sy);
			Bitmap converted = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			new Canvas(converted).drawBitmap(bmp, matrix, new Paint());
			if (converted != bmp) {
				bmp.recycle();
				bmp = converted;
			}
		}
		
		// -1 means no change; otherwise a 0-255 opacity is applied by redrawing onto a fresh
		// transparent bitmap.
		if (alpha != -1) {
			Paint paint = new Paint();
			paint.setAlpha(alpha);
			paint.setDither(true);
			
			Bitmap converted = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
			new Canvas(converted).drawBitmap(bmp, 0, 0, paint);
			bmp.recycle();
			bmp = converted;
		}
		
		return bmp;
	}
	
	public static int[] loadPixels(Context context, String path, int width, int height, Type type) {
		return loadPixelsAlpha(context, path, false, width, height, type, -1);
	}
	
	public static int[] loadPixelsFrom(Context context, String path, boolean isFile, int width, int height, Type type) {
		return loadPixelsAlpha(context, path, isFile, width, height, type, -1);
	}
	
	public static int[] loadPixelsAlpha(Context context, String path, boolean isFile, int width, int height, Type type, int alpha) {
		int[] pixels = null;
		Bitmap bitmap = loadBitmapFrom(context, path, isFile, width, height, type, alpha);
		if (bitmap != null) {
			// The array size and row stride rely on the scaling path, which always returns exactly
			// width x height.
			pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			bitmap.recycle();
		}
		
		return pixels;
	}
}
