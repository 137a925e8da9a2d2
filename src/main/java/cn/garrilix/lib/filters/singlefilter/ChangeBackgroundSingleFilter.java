/*
 * Replaces the background around a face using landmarks, a foreground mask image and an optional
 * background image, and returns the mask the native call fills. Landmarks come from a JSON cache
 * file when it exists and parses; otherwise detection runs on the filter's face image and the
 * result is written to that cache. With a background image, a matrix file is generated when absent
 * and a soft-boundary blend is used.
 */
package cn.garrilix.lib.filters.singlefilter;

import android.content.Context;
import android.os.Environment;

import cn.garrilix.lib.makeup;
import cn.garrilix.lib.utils.FaceDetector;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import app.editor.BaseParam;
import app.editor.ChangeBackgroundParam;
import app.editor.ProductCatalog;

import org.json.JSONArray;
import org.json.JSONException;
import app.editor.BitmapUtils2;

/** @exclude */
public class ChangeBackgroundSingleFilter extends ReadFileSingleFilter {
	public ChangeBackgroundSingleFilter(String path, boolean isAssets,
			BaseParam param) {
		super(path, isAssets, param);
		if (mBaseParam instanceof ChangeBackgroundParam) {
			mParam = (ChangeBackgroundParam) mBaseParam;
		}
	}

	/**
	 * Does nothing; the work is done by the overload that also takes maskSize and returns the
	 * mask.
	 */
	@Override
	public void perform(int[] pixels, int width, int height, Context context) {
	}

	/**
	 * createNewFile, then FileWriter truncates any old content; an IOException is printed and
	 * swallowed, so a failed cache write only means detection runs again next time.
	 */
	private void writeToFile(String fileName, String data) {
		try {
			File file = new File(fileName);
			file.createNewFile();

			FileWriter fw = new FileWriter(fileName);
			BufferedWriter bw = new BufferedWriter(fw);

			try {
				bw.write(data);
				bw.flush();
			} finally {
				bw.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the param has the wrong type or any needed image or the landmarks are
	 * missing; maskSize must hold at least two ints and receives the foreground image's width and
	 * height.
	 */
	public int[] perform(int[] pixels, int width, int height, Context context,
			int[] maskSize) {
		if (mParam == null) {
			return null;
		}
		String parsingFileName = null;
		if (isAssets) {
			String path = mPath;
			// A trailing slash is trimmed so the last segment can be taken: "bg/beach/" yields
			// "beach", and the cache becomes the external storage directory plus
			// /photoeditor/beachparsing.dat, with no separator before the file name.
			if (mPath.lastIndexOf("/") + 1 == mPath.length()) {
				path = mPath.substring(0, mPath.lastIndexOf("/"));
			}
			parsingFileName = Environment
					.getExternalStorageDirectory()
					+ "/photoeditor/"
					+ path.substring(path.lastIndexOf("/") + 1) + "parsing.dat";
		} else {
			parsingFileName = mPath + "parsing.dat";
		}

		boolean detect = true;

		int[] faceLandmark = null;

		File fd = new File(parsingFileName);
		if (fd.exists() && fd.isFile()) {
			String data = ProductCatalog.readFileText(parsingFileName);
			try {
				JSONArray jArray = new JSONArray(data);
				faceLandmark = new int[jArray.length()];

				for (int i = 0; i < jArray.length(); i++) {
					faceLandmark[i] = jArray.getInt(i);
				}

				detect = false; // 从文件中读取到landmark，不再需要检测
			} catch (JSONException e) {
				// On malformed JSON, detect stays true, so detection below replaces the partly
				// filled array.
				e.printStackTrace();
			}
		}

		if (detect) {
			String fileName = mPath + mParam.getFaceFile();
			int[] size = new int[2];
			int[] srcArray = BitmapUtils2.readPixels(context,
					fileName, isAssets, size);
			if (srcArray == null) {
				return null;
			}

			faceLandmark = FaceDetector.getLandmarks(srcArray, size[0], size[1]);
			if (faceLandmark == null) {
				return null;
			}

			JSONArray jArray = new JSONArray();
			for (int i = 0; i < faceLandmark.length; i++) {
				jArray.put(faceLandmark[i]);
			}

			writeToFile(parsingFileName, jArray.toString());
		}

		String fileName = mPath + mParam.getForegroundFile();
		int[] foregroundArray = BitmapUtils2.readPixels(
				context, fileName, isAssets, maskSize);
		if (foregroundArray == null) {
			return null;
		}

		// The mask is sized from the foreground image, not the photo, and is handed to the native
		// call to fill.
		int[] maskData = new int[maskSize[0] * maskSize[1]];

		if (mParam.getBackgroundFile() != null) {
			fileName = mPath + mParam.getBackgroundFile();
			int[] size_1 = new int[2];
			int[] bitmap_1 = BitmapUtils2.readPixels(context,
					fileName, isAssets, size_1);

			if (bitmap_1 == null) {
				return null;
			}

			String matrixFileName = mParam.getMatrixFile();

			String matrixFullName = null;
			// The matrix file sits in the same place as the landmark cache and is generated from
			// the background image only when missing, so an existing file is reused as it is.
			if (isAssets) {
				String path = mPath;
				if (mPath.lastIndexOf("/") + 1 == mPath.length()) {
					path = mPath.substring(0, mPath.lastIndexOf("/"));
				}
				matrixFullName = Environment
						.getExternalStorageDirectory()
						+ "/photoeditor/"
						+ path.substring(path.lastIndexOf("/") + 1)
						+ matrixFileName;
			} else {
				matrixFullName = mPath + matrixFileName;
			}

			File mfd = new File(matrixFullName);
			if (!mfd.exists()) {
				makeup.genMVCData(bitmap_1, size_1[0], size_1[1],
						matrixFullName);
			}

			makeup.changeFaceBackgroundWithSoftBoundary(pixels, width, height,
					foregroundArray, bitmap_1, faceLandmark, maskSize[0],
					maskSize[1], maskData, matrixFullName);
		} else {
			makeup.changeFaceBackground(pixels, width, height, foregroundArray,
					faceLandmark, maskSize[0], maskSize[1], maskData);
		}
		return maskData;
	}

	private ChangeBackgroundParam mParam = null;
}
