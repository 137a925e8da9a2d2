/*
 * Supplies an effectively endless banner carousel for a ViewPager. Three fixed pages are built
 * once in the constructor, and every position the pager asks for is folded onto them with a
 * modulo, so the user can keep swiping in either direction. Each visible page is inflated fresh
 * from the same layout and bound by its RecommendClickListener.
 */
package app.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.selfie.beautycam.camera.makeup.R;

public class BannerPagerAdapter extends PagerAdapter {
    public RecommendClickListener[] pages;
    public LayoutInflater inflater;

    public BannerPagerAdapter(Context context, boolean isUnInstall) {
        inflater = LayoutInflater.from(context);
        // Only the third page depends on isUnInstall: false picks main_rec_native1 and true picks
        // main_rec_native2. All three pages carry an empty string.
        pages = new RecommendClickListener[] {
            new RecommendClickListener(R.drawable.main_rec_native3, ""),
            new RecommendClickListener(R.drawable.banner_scrawl,""),
                !isUnInstall? new RecommendClickListener(R.drawable.main_rec_native1,""):
                        new RecommendClickListener(R.drawable.main_rec_native2,"")
        };
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.header_vpage_item, container, false);
        // Position 7 maps to 7 % 3 = 1, the second page, and that same folded index is what bind
        // receives.
        RecommendClickListener rcl = pages[position % pages.length];
        rcl.bind(view, position % pages.length);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public int getCount() {
        // A near-unbounded count is what lets the modulo in instantiateItem make the pages repeat
        // without end.
        return Integer.MAX_VALUE;
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE, so notifyDataSetChanged makes the pager drop and
        // re-create every page instead of keeping the old ones.
        return -2;
    }
}
