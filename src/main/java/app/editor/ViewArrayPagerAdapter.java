/*
 * Pager adapter over a fixed array of views. Each page's key object is the view itself.
 */
package app.editor;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class ViewArrayPagerAdapter extends PagerAdapter
{
	public View[] views;
	
	public ViewArrayPagerAdapter(View [] views){
		this.views = views;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// Removes only the view for that position. The array keeps the reference, so the same view
		// can be added again later.
		container.removeView(views[position]);
	}

	@Override
	public int getCount()
	{
		return views == null? 0 : views.length ;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// Identity check, since instantiateItem returns the view itself as the key object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// Adds the view to the container and returns it as the page key.
		container.addView(views[position]);
		return views[position];
	}
}
