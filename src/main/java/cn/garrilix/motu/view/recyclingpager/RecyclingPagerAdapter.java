package cn.garrilix.motu.view.recyclingpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.LinkedList;

/**
 * A PagerAdapter whose pages are built like list rows: createView gets a page removed earlier to
 * fill again, or null. A data change rebuilds every page.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
    private final LinkedList<View> recycled = new LinkedList<>();

    public abstract View createView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createView(position, recycled.poll(), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycled.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
