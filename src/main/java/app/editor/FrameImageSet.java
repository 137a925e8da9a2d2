/*
 * Loads a frame image made of corner, edge and center pieces from a folder in the app's assets or
 * on the file system, appending fixed one-character names to a path prefix. The constructor reads
 * a JSON file named "config" for the piece count and optional widths, decodes the first corner and
 * the top and left edges, then loads either a solid center color or a center image. A 4-piece set
 * makes the other corners and edges by flipping or rotating the loaded ones; a 9-piece set reads
 * them from their own files. Any exception is printed and stops loading, leaving the remaining
 * fields at their defaults, which is why isComplete exists.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class FrameImageSet {

	// 当配置文件中无topwidth信息时，默认为0
	public int topWidth;
	/**
	 * Like topWidth, this stays 0 when config lacks the key; the two inner widths follow the same
	 * rule.
	 */
	public int leftWidth;
	public int topWidthInner;
	public int leftWidthInner;
	/**
	 * The center fill used when config's "center" is "color"; otherwise it stays white and the
	 * center image is used.
	 */
	public int color = Color.WHITE;
	public Bitmap center;
	public Bitmap part0;
	public Bitmap part1;
	public Bitmap part2;
	public Bitmap part3;
	public Bitmap bottomEdge;
	public Bitmap rightEdge;
	public Bitmap topEdge;
	public Bitmap leftEdge;

	/**
	 * Treats name as an asset path when fromAssets is true and as a file path otherwise. If
	 * opening fails it prints the error and returns null.
	 */
	public final InputStream openStream(Context context, boolean fromAssets,
			String name) {
		try {
			if (fromAssets) {
				return context.getAssets().open(name);
			}
			return new FileInputStream(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public FrameImageSet(Context context, String prefixPath,
			boolean bFromAssets) {
		try {
			// Names are appended directly to prefixPath, so prefix "frames/a/" gives
			// "frames/a/config" and "frames/a/1".
			String configPath = prefixPath + "config";
			StringBuilder sb = new StringBuilder();
			BufferedReader reader;
			{
				InputStream inputStream = openStream(context, bFromAssets,
						configPath);
				if (inputStream != null) {
					reader = new BufferedReader(new InputStreamReader(
							inputStream));
					String buffer;
					while ((buffer = reader.readLine()) != null) {
						sb.append(buffer);
						sb.append('\n');
					}
					inputStream.close();
				}
			}
			// If config could not be opened, sb is empty and the JSONObject constructor throws, so
			// the catch leaves every field at its default.
			JSONObject config = new JSONObject(sb.toString());
			// "number" is required; if it is missing this throws before any image is read.
			int number = config.getInt("number");

			if (config.has("topwidth")) {
				topWidth = config.getInt("topwidth");
			}
			if (config.has("topwidthinner")) {
				topWidthInner = config.getInt("topwidthinner");
			}
			if (config.has("leftwidth")) {
				leftWidth = config.getInt("leftwidth");
			}
			if (config.has("leftwidthinner")) {
				leftWidthInner = config.getInt("leftwidthinner");
			}
			// '1' is the first corner, '2' the top edge and '4' the left edge, the three pieces
			// isComplete checks.
			InputStream inputStream = openStream(context, bFromAssets,
					prefixPath + '1');
			if (inputStream != null) {
				part0 = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
			}
			inputStream = openStream(context, bFromAssets, prefixPath + '2');
			if (inputStream != null) {
				topEdge = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
			}
			inputStream = openStream(context, bFromAssets, prefixPath + '4');
			if (inputStream != null) {
				leftEdge = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
			}
			// "center" is also required. A value of "color" reads four 0–255 channels; any other
			// value loads image '5'.
			if (config.getString("center").equals("color")) {
				int a = config.getInt("centercolora");
				int r = config.getInt("centercolorr");
				int g = config.getInt("centercolorg");
				int b = config.getInt("centercolorb");
				color = Color.argb(a, r, g, b);
			} else {
				inputStream = openStream(context, bFromAssets, prefixPath + '5');
				center = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
			}

			// Any number other than 4 or 9 leaves part1–part3, bottomEdge and rightEdge null.
			if (number == 4) {
				// the remaining corners and edges are transformed copies of the first corner and the edge images
				part1 = BitmapUtils2.applyOrientation(ModeConstants.FLIP_HORIZONTAL,
						part0, false);
				// A 180-degree rotation of part0 gives the diagonally opposite corner.
				part2 = BitmapUtils2.applyOrientation(ModeConstants.ROTATE_180,
						part0, false);
				part3 = BitmapUtils2.applyOrientation(ModeConstants.FLIP_VERTICAL,
						part0, false);
				bottomEdge = BitmapUtils2.applyOrientation(ModeConstants.FLIP_VERTICAL,
						topEdge, false);
				rightEdge = BitmapUtils2.applyOrientation(ModeConstants.FLIP_HORIZONTAL,
						leftEdge, false);

			} else if (number == 9) {
				// Files map to fields out of numeric order: '3' goes to part1, '9' to part2, '7'
				// to part3, '8' to bottomEdge and '6' to rightEdge.
				inputStream = openStream(context, bFromAssets, prefixPath + '3');
				part1 = BitmapFactory.decodeStream(inputStream);
				inputStream.close();

				inputStream = openStream(context, bFromAssets, prefixPath + '7');
				part3 = BitmapFactory.decodeStream(inputStream);
				inputStream.close();

				inputStream = openStream(context, bFromAssets, prefixPath + '9');
				part2 = BitmapFactory.decodeStream(inputStream);
				inputStream.close();

				inputStream = openStream(context, bFromAssets, prefixPath + '8');
				bottomEdge = BitmapFactory.decodeStream(inputStream);
				inputStream.close();

				inputStream = openStream(context, bFromAssets, prefixPath + '6');
				rightEdge = BitmapFactory.decodeStream(inputStream);
				inputStream.close();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the corner at index 0–3, and part0 for any other index.
	 */
	public Bitmap getPart(int part) {
		switch (part) {
		case 0:
			return part0;
		case 1:
			return part1;
		case 2:
			return part2;
		case 3:
			return part3;
		}
		return part0;
	}

	/**
	 * Checks only the three pieces every set loads, so the other corners, edges and center may
	 * still be null when this returns true.
	 */
	public boolean isComplete() {
		return part0 != null && topEdge != null && leftEdge != null;
	}
}
