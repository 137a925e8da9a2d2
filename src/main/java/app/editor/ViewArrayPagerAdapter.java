package app.editor;

import android.view.View;
import android.view.ViewGroup;

import app.editor.pd;

public class ViewArrayPagerAdapter extends pd
{
	public View[] views;
	
	public ViewArrayPagerAdapter(View [] views){
		// The array is used as given; positions index it directly.
		this.views = views;
	}

	@Override
	public void b(ViewGroup container, int position, Object object)
	{
		container.removeView(views[position]);
	}

	@Override
	public int e()
	{
		return views == null? 0 : views.length ;
	}

	@Override
	public boolean k(View v, Object obj)
	{
		// Identity check, since j returns the view itself as the key object.
		return v == obj;
	}

	@Override
	public Object j(ViewGroup container, int position)
	{
		container.addView(views[position]);
		return views[position];
	}
}
