/*
 * Shows a list of views as ViewPager pages. The built-in ViewListPagerAdapter serves the views
 * held in its views list, adding each to the container when it is instantiated and removing it
 * when it is destroyed. Over-scroll glow is turned off, and the most recently added page-change
 * listener is also kept in a field.
 */
package cn.garrilix.motu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class XYBannerPager extends ViewPager {

	public ViewListPagerAdapter adapter;
	public OnPageChangeListener pageChangeListener;

	public XYBannerPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public void initView() {
		adapter = new ViewListPagerAdapter();
		setAdapter(adapter);
		setOverScrollMode(View.OVER_SCROLL_NEVER);
	}
	
	@Override
	public void addOnPageChangeListener(OnPageChangeListener listener) {
		super.addOnPageChangeListener(listener);
		pageChangeListener = listener;
	}


	

	public class ViewListPagerAdapter extends PagerAdapter {

		/**
		 * Callers fill this list. Each View is its own page key, so isViewFromObject compares
		 * identity.
		 */
		public ArrayList<View> views = new ArrayList<View>();

		
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView(views.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}


		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View view = views.get(position);
			// A view that still has a parent is not added again, since ViewGroup rejects a child
			// that already has a parent.
			if (view != null && view.getParent() == null) {
				container.addView(view);
			}
			return view;
		}

	}

	public View getLastView() {
		// The list must not be empty, because an empty list asks for index -1 and throws.
		return adapter.views.get(adapter.getCount() - 1);
	}
}
