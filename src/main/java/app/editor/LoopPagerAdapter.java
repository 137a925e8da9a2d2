package app.editor;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import java.util.LinkedList;

/**
 * A pager adapter over pageCount real pages that loops: with two or more pages it adds a copy of
 * the last page before the first and of the first after the last, so position 0 shows the last
 * real page and position pageCount + 1 the first. Subclasses build the pages; removed pages wait
 * in viewPool to be used again.
 */
public class LoopPagerAdapter extends PagerAdapter {
    public Context context;
    public int pageCount;
    public final ViewPool viewPool = new ViewPool();

    public LoopPagerAdapter(Context context) {
        this.context = context;
    }

    public int getRealCount() {
        return pageCount;
    }

    @Override
    public int getCount() {
        int count = getRealCount();
        return count < 2 ? count : count + 2;
    }

    /**
     * The real page shown at an adapter position, e.g. with 3 pages: 0 gives 2, 1 gives 0 and 4
     * gives 0.
     */
    public int toRealPosition(int position) {
        int count = getRealCount();
        if (count < 2) {
            return position;
        }
        return ((position - 1) % count + count) % count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Rebuilds every page after the data changed.
     */
    public void refreshPages() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Pages taken out of the pager, handed out again in the order they came back.
     */
    public static class ViewPool {
        private final LinkedList<View> views = new LinkedList<>();

        public void recycle(View view, int position) {
            views.add(view);
        }

        /**
         * A recycled page of the type the caller expects, or null when none waits.
         */
        @SuppressWarnings("unchecked")
        public <T extends View> T obtain(int position) {
            return (T) views.poll();
        }
    }
}
