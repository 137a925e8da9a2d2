/*
 * Replaces the background behind a face by blending the input pixels with a background image,
 * using landmarks taken from a parsing image. Landmarks are cached as a JSON int array in a
 * parsing.dat file and are recomputed through FaceBeauty only when that file is missing or cannot
 * be parsed. When the parameters name a boundary image, the soft-boundary blend runs with MVC data
 * generated once into a file; otherwise a plain blend runs. A missing input image makes the method
 * return null instead of a result.
 */
package app.editor;

import android.content.Context;
import android.os.Environment;

import cn.garrilix.lib.makeup;
import cn.fenlavo.motu.effectlib.BaseImageFiltersParam;
import cn.fenlavo.motu.effectlib.ImageFiltersBackgroundParam;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class FaceBackgroundFilter extends ImageFilterBase
{
	public ImageFiltersBackgroundParam mFiltersBackgroundParam = null;

	public FaceBackgroundFilter(String resPath, boolean isTemplate, BaseImageFiltersParam param)
	{
		super(resPath, isTemplate, param);
		// Other parameter types leave the field null, which makes applyBackground return null.
		if (params instanceof ImageFiltersBackgroundParam)
			mFiltersBackgroundParam = (ImageFiltersBackgroundParam) params;
	}

	public int[] applyBackground(int[] imagePixels, int w, int h, Context activity, int[] imageSize)
    {
		if (mFiltersBackgroundParam == null)
			return null;

		int[] backgroundLandmark = null;

		String parsingFilePath;
		// With enabled set, the cache goes to external storage under photowonder and is named
		// after the last folder of filterName; for example "a/b/bg1/" loses its trailing slash and
		// gives ".../photowonder/bg1parsing.dat".
		if (!enabled)
			parsingFilePath = filterName + "parsing.dat";
		else
		{
			String folderPath = filterName;
			if (folderPath.lastIndexOf("/") + 1 == filterName.length())
				folderPath = filterName.substring(0, filterName.lastIndexOf("/"));
			parsingFilePath = Environment.getExternalStorageDirectory() + "/photowonder/" + 
					folderPath.substring(folderPath.lastIndexOf("/") + 1) + "parsing.dat";
		}
		
		boolean reCompute = true;
		File landmarkFile = new File(parsingFilePath);
		if (landmarkFile.exists() && landmarkFile.isFile())
		{
			String jString = ProductCatalog.readFileText(parsingFilePath);
			try
			{
				JSONArray jsonArray = new JSONArray(jString);
				backgroundLandmark = new int[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); ++i)
				{
					backgroundLandmark[i] = jsonArray.getInt(i);
				}
				reCompute = false;
			} catch (JSONException e)
			{
				backgroundLandmark = null;
				e.printStackTrace();
			}
		}
		if (reCompute)
		{
			String parsingPath = filterName + mFiltersBackgroundParam.getParsingFilePath();
			
			// parsingSize is handed to readPixels, and its two entries are then used as the
			// parsing image's width and height.
			int[] parsingSize = new int[2];
			int[] parsingImageData = BitmapUtils2.readPixels(activity, parsingPath, enabled, parsingSize);
        	if (parsingImageData == null) {
        		return null;
        	}
        	
			backgroundLandmark = FaceBeauty.detectLandmarks(parsingImageData, parsingSize[0], parsingSize[1]);
			if (backgroundLandmark == null)
				return null;
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < backgroundLandmark.length; ++i)
				jsonArray.put(backgroundLandmark[i]);
			
			// A failed write is only logged; the landmarks computed here are still used for this
			// call.
			saveText(parsingFilePath, jsonArray.toString());
		}

		String backgroundImagePath = filterName + mFiltersBackgroundParam.getBackgroundFilePath();
		int[] mBackgroundImageData = BitmapUtils2.readPixels(activity, backgroundImagePath, enabled, imageSize);
        if (mBackgroundImageData == null) {
    		return null;
    	}

		// The result is sized from the imageSize entries after the background readPixels call, not
		// from the input's w and h.
		int[] resultBitmapData = new int[imageSize[0] * imageSize[1]];

		if (mFiltersBackgroundParam.getBoundaryFilePath() != null)
		{
			String boundaryPath = filterName + mFiltersBackgroundParam.getBoundaryFilePath();
	
			int[] boundarySize = new int[2];
			int[] boundaryimageData = BitmapUtils2.readPixels(activity, boundaryPath, enabled, boundarySize);
	        if (boundaryimageData == null) {
	    		return null;
	    	}
	        
	        String mvcFilePath = mFiltersBackgroundParam.getMvcFilePath();
			String path;
			if (!enabled)
				path = filterName + mvcFilePath;
			else
			{
				// Same folder rule as the parsing cache, so the MVC file sits beside parsing.dat
				// when enabled is set.
				String folderPath = filterName;
				if (folderPath.lastIndexOf("/") + 1 == filterName.length())
					folderPath = filterName.substring(0, filterName.lastIndexOf("/"));
				path = Environment.getExternalStorageDirectory() + "/photowonder/" + 
						folderPath.substring(folderPath.lastIndexOf("/") + 1) + mvcFilePath;
			}
	        
	        File mvcFile = new File(path);
			// The MVC file is generated only when absent, so an existing file is reused as it is.
			if (!mvcFile.exists())
				makeup.genMVCData(boundaryimageData, boundarySize[0], boundarySize[1], path);
	
			makeup.changeFaceBackgroundWithSoftBoundary(imagePixels, w, h, mBackgroundImageData, boundaryimageData,
					backgroundLandmark, imageSize[0], imageSize[1], resultBitmapData, path);
		}
		else
			makeup.changeFaceBackground(imagePixels, w, h, mBackgroundImageData, backgroundLandmark, imageSize[0], imageSize[1],
					resultBitmapData);
		
		return resultBitmapData;
	}
	
	public final void saveText(String filePath, String textToSave)
    {
		try
		{
			// Any existing file is overwritten; IOExceptions are logged and swallowed, so callers
			// get no signal of failure.
			File file = new File(filePath);
			file.createNewFile();
			FileWriter fileWriter = new FileWriter(filePath);
			BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
			bufferedWriter.write(textToSave);
			bufferedWriter.flush();
			bufferedWriter.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
