/*
 * Keeps a cache of at most five views for reuse. addScrapView appends and, when the cache is full,
 * first drops the oldest entry. retrieveFromScrap removes and returns a view whose Integer tag
 * equals the position, otherwise the most recently added one, or null when the cache is empty.
 * Removal on retrieval means each cached view is handed out once.
 */
package cn.garrilix.lib.utils;

import android.view.View;

import java.util.ArrayList;

public class RecycleBin<T extends View> {

//缓存的View的最大数目
private static final int MAX_SIZE = 5;

private ArrayList<T> mCurrentScrap = new ArrayList<T>();

/**
 * 缓存view，超过最大数目时移除最早缓存的view
 */
public void addScrapView(T scrap, int position) {
	if (mCurrentScrap.size() >= MAX_SIZE) {
		mCurrentScrap.remove(0);
		mCurrentScrap.add(scrap);
	} else {
		mCurrentScrap.add(scrap);
	}
}

public void clear() {
	final ArrayList<T> scrap = this.mCurrentScrap;
	int scrapCount = scrap.size();
	for (int i = 0; i < scrapCount; i++) {
		scrap.remove(scrapCount - 1 - i);
	}
}

/**
 * 取出tag等于position的缓存view，没有则取出最后缓存的view
 */
public T retrieveFromScrap(int position) {
	int size = mCurrentScrap.size();
	if(size > 0) {
		for (int index = 0; index < size; index++) {
			View view = mCurrentScrap.get(index);
			Object tag = view.getTag();
			if(tag instanceof Integer && (Integer)tag == position) {
				mCurrentScrap.remove(index);
				return (T)view;
			}
		}
		return mCurrentScrap.remove(size - 1);
	} else {
		return null;
	}
}
}
