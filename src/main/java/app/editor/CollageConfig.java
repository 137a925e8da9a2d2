/*
 * Holds shared collage settings: fixed color and scale tables, the template mode taken from the
 * picked-picture count, and the collage folder on external storage. The instance is created
 * eagerly, and the path helpers are static.
 */
package app.editor;

import android.os.Environment;

import java.io.File;

public class CollageConfig {
	public static final int[] vividColors = { -16711936, -1, -67095, -136220, -1645060,
		-2167297, -4857888, -2495260, -924476, -732206, -542779, -5845018,
		-3161896, -1461083, -1460352, -1463605, -14869219 };
	public static final int[] fullPaletteColors = { -1, -9342607, -5660039, -8889013,
		-9214585, -15721152, -15983559, -11032659,
		-4494827, -4694422, -9685176, -12621431,
		-8229229, -10732501, -10665162, -9879217,
		-3026479, -6592477, -5865365, -4335409,
		-2041662, -3099982 };
	/**
	 * Repeats the first sixteen entries of fullPaletteColors and ends with -1, the same value as
	 * its first entry.
	 */
	public static final int[] basicPaletteColors = { -1, -9342607, -5660039, -8889013,
		-9214585, -15721152, -15983559, -11032659,
		-4494827, -4694422, -9685176, -12621431,
		-8229229, -10732501, -10665162, -9879217, -1 };
	/**
	 * Ascending, with 1.0 at index 3.
	 */
	public static final float[] scaleFactors = { 0.6F, 0.72F, 0.88F, 1.0F, 1.2F };

	private static final CollageConfig instance = new CollageConfig();

	public static CollageConfig getInstance() {
		return instance;
	}

	/**
	 * The collage mode is the number of picked pictures: the template configs are keyed by it.
	 */
	public int getCollageMode() {
		return PickedManager.getInstance().getSelectedNum();
	}

		/**
		 * Computed once when the class loads; getCollageDir builds the same path, without the
		 * trailing slash, on every call.
		 */
		public static final String collageDirPath = Environment
				.getExternalStorageDirectory()  + "/PhotoCollage/";

		/**
		 * Creates the .temp folder when absent but returns its path even if mkdirs fails; the
		 * empty string comes back only after an OutOfMemoryError.
		 */
		public static String getTempDir() {
			try {
				String tempDir = collageDirPath + ".temp/";
				File outputDir = new File(tempDir);
				if (!outputDir.exists()) {
					outputDir.mkdirs();
				}
				return tempDir;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			return "";
		}
		
		public static String getCollageDir() {
			return Environment
					.getExternalStorageDirectory()  + "/PhotoCollage";
		}
	}
