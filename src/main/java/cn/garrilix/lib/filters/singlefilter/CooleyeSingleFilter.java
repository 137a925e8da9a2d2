/*
 * Applies an eyelash image and a pupil image from the filter's folder in one call, at a strength
 * of alpha times the level factor; if either image can't be read, nothing is drawn.
 */
package cn.garrilix.lib.filters.singlefilter;

import android.content.Context;

import cn.garrilix.lib.makeup;

import app.editor.BaseParam;
import app.editor.HairParam;
import app.editor.BitmapUtils2;

/** @exclude */
public class CooleyeSingleFilter extends ReadFileSingleFilter{
	public CooleyeSingleFilter(String path, boolean isAssets, BaseParam param) {
		super(path, isAssets, param);
		if (mBaseParam instanceof HairParam) {
			mParam = (HairParam) mBaseParam;
		}
	}
	
	@Override
	public void perform(int[] pixels, int width, int height, Context context) {
		if(mParam == null){
			return;
		}
		String fileName = mPath + mParam.getImageFile();
		int[] size = new int[2];
		int[] eyelash = BitmapUtils2.readPixels(context, fileName, isAssets, size);
		if(eyelash == null){
			return;
		}
		
		//get pupil
		fileName = mPath + mParam.getPupilFile();
		// A separate size array keeps the pupil's dimensions apart from the eyelash's, since each
		// image is passed with its own width and height.
		int[] size1 = new int[2];
		int[] pupil = BitmapUtils2.readPixels(context, fileName, isAssets, size1);
		if(pupil == null){
			return;
		}
		
		makeup.makeupPupil(pixels, pixels, width, height, eyelash, size[0], size[1], 
				pupil, size1[0], size1[1], mParam.getAlpha() * mParam.getLevel().getFactor());
	}
	private HairParam mParam ;
}
