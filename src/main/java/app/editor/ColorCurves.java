package app.editor;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads three 256-entry color mapping tables (red, green and blue) from a
 * binary file, either from the assets folder or from a file path.
 */

public class ColorCurves {
	public int[] mRedMap;
	public int[] mGreenMap;
	public int[] mBlueMap;

	public ColorCurves(Context context, String curveName) {
		this(context, false, curveName);
	}

	public int[] getBlueMap() {
		return mBlueMap;
	}

	public int[] getGreenMap() {
		return mGreenMap;
	}

	public int[] getRedMap() {
		return mRedMap;
	}

	/**
	 * Data larger than 800 bytes is read as an index table followed by the
	 * three mapping tables; smaller data holds the three tables only.
	 *
	 * @param assetFileName
	 *            : path relative to assets folder, or a file path if
	 *            IsFilePath is set
	 */
	public ColorCurves(Context context, boolean IsFilePath, String assetFileName) {
		InputStream inputstream;
		mRedMap = null;
		mGreenMap = null;
		mBlueMap = null;
		try {
			if (IsFilePath) {
				File file = new File(assetFileName);
				// Size alone picks the format: three plain tables take 768 bytes, an index table
				// plus three tables 1024, and 800 lies between them.
				if (file.length() > 800) {
					inputstream = new FileInputStream(assetFileName);
					readIndexedTables(inputstream);
				} else {
					inputstream = new FileInputStream(assetFileName);
					readTables(inputstream);
				}
			} else {
				// available() on a freshly opened asset stands for its size in the same 800-byte
				// test.
				InputStream sizeCheck = context.getResources().getAssets().open(assetFileName);
				int size = sizeCheck.available();
				sizeCheck.close();
				if (size > 800)
					readIndexedTables(context.getResources().getAssets().open(assetFileName));
				else {
					readTables(context.getResources().getAssets().open(assetFileName));
				}
			}
		} catch (IOException e) {
			// A failed open leaves all three maps null, so callers must handle null maps.
			e.printStackTrace();
		}
	}

	/**
	 * Reads an index table, then red, green and blue tables whose bytes are
	 * positions in that index table.
	 */
	public final void readIndexedTables(InputStream dataInput) {
		int[] colors = new int[256];
		mRedMap = new int[256];
		mGreenMap = new int[256];
		mBlueMap = new int[256];

		try {
			// OPEN THE BINARY DATA FILE
			DataInputStream data = new DataInputStream(new BufferedInputStream(dataInput));

			// STUFF THE COLOR VALUES INTO THE INDEX ARRAY
			for (int j = 0; j < 256; j++) {
				// readByte is signed. Adding 256 turns -128..-1 into 128..255, so every value lies
				// in 0..255.
				colors[j] = data.readByte();
				if (colors[j] < 0)
					colors[j] = colors[j] + 256;
			}

			// READ IN THE MAPPING GRID and WRITE VALUES INTO 3 ARRAYS
			for (int j = 0; j < 256; j++) {
				mRedMap[j] = data.readByte();
				if (mRedMap[j] < 0)
					mRedMap[j] = mRedMap[j] + 256;
				// The stored byte is a position in colors, so byte 10 gives colors[10] as the
				// mapped value.
				mRedMap[j] = colors[mRedMap[j]];
			}
			for (int j = 0; j < 256; j++) {
				mGreenMap[j] = data.readByte();
				if (mGreenMap[j] < 0)
					mGreenMap[j] = mGreenMap[j] + 256;
				mGreenMap[j] = colors[mGreenMap[j]];
			}
			for (int j = 0; j < 256; j++) {
				mBlueMap[j] = data.readByte();
				if (mBlueMap[j] < 0)
					mBlueMap[j] = mBlueMap[j] + 256;
				mBlueMap[j] = colors[mBlueMap[j]];
			}

			// CLOSE THE BINARY DATA FILE
			data.close();

		} catch (IOException e) {
			// A short stream is only logged. The maps stay allocated, with zeros from the point of
			// failure onward.
			e.printStackTrace();
		}
	}

	public final void readTables(InputStream dataInput) {
		mRedMap = new int[256];
		mGreenMap = new int[256];
		mBlueMap = new int[256];
		try {
			DataInputStream data = new DataInputStream(new BufferedInputStream(dataInput));
			for (int j = 0; j < 256; j++) {
				mRedMap[j] = data.readByte();
				if (mRedMap[j] < 0) {
					mRedMap[j] += 256;
				}

			}
			for (int j = 0; j < 256; j++) {
				mGreenMap[j] = data.readByte();
				if (mGreenMap[j] < 0) {
					mGreenMap[j] += 256;
				}

			}

			for (int j = 0; j < 256; j++) {
				mBlueMap[j] = data.readByte();
				if (mBlueMap[j] < 0) {
					mBlueMap[j] += 256;
				}
			}

			data.close();
		} catch (IOException e) {
			// A short stream is only logged. The maps stay allocated, with zeros from the point of
			// failure onward.
			e.printStackTrace();
		}
	}
}
