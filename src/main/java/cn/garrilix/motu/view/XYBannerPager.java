package cn.garrilix.motu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import app.editor.pd;

public class XYBannerPager extends ViewPager {

	public ViewListPagerAdapter adapter;
	public i_2 pageChangeListener;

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
	public void d(i_2 listener) {
		super.d(listener);
		pageChangeListener = listener;
	}


	

	public class ViewListPagerAdapter extends pd {

		public ArrayList<View> views = new ArrayList<View>();

		
		@Override
		public int e() {
			return views.size();
		}

		@Override
		public void b(ViewGroup container, int position, Object object) {

			container.removeView(views.get(position));
		}

		@Override
		public boolean k(View arg0, Object arg1) {

			// The object kept for each page is its view itself.
			return arg0 == arg1;
		}


		@Override
		public Object j(ViewGroup arg0, int position) {

			View view = views.get(position);
			// A view that already has a parent is returned without being added, since addView
			// throws for such a view.
			if (view != null && view.getParent() == null) {
				arg0.addView(view);
			}
			return view;
		}

	}

	public View getLastView() {
		// Throws IndexOutOfBoundsException when views is empty.
		return adapter.views.get(adapter.e() - 1);
	}
}
