/*
 * Base for filters that need a file: it stores a directory path and whether it names an asset or a
 * filesystem location, and subclasses build file paths from them.
 */
package cn.garrilix.lib.filters.singlefilter;

import android.content.Context;

import cn.garrilix.lib.filters.SingleFilter;

import app.editor.BaseParam;

public abstract class ReadFileSingleFilter extends SingleFilter {
	
	public boolean isAssets;
	public String mPath;
	
	public ReadFileSingleFilter(String path, boolean isAssets, BaseParam param) {
		super(param);
		this.isAssets = isAssets;
		this.mPath = path;
	}

	@Override
	public abstract void perform(int[] inPixel, int w, int h, Context context);

}
