/*
 * Stores scrapped views in SparseArray piles keyed by position, one pile per view type, for later
 * reuse. setViewTypeCount must be called first, since it creates the piles and makes mainScrap the
 * first of them. scrapActiveViews moves the views in activeViews into piles, then trims each pile
 * to at most as many views as activeViews has slots. getScrapView prefers a view stored at the
 * requested position.
 */
package app.editor;

import android.os.Build;
import android.util.SparseArray;
import android.view.View;

public class ViewRecycler {

    public View[] activeViews = new View[0];
    public int[] activeViewPositions = new int[0];
    public SparseArray<View>[] scrapViews;
    public int viewTypeCount;
    public SparseArray<View> mainScrap;

    public static View retrieveFromScrap(SparseArray<View> scrapViews,
                                         int position) {
        // SparseArray keeps its keys sorted. With keys 2, 5 and 9, a request for 5 returns that
        // view, and a request for 7 falls back to the view at key 9.
        int size = scrapViews.size();
        if (size > 0) {
            // See if we still have a view for this position.
            for (int i = 0; i < size; i++) {
                int fromPosition = scrapViews.keyAt(i);
                View view = scrapViews.get(fromPosition);
                if (fromPosition == position) {
                    scrapViews.remove(fromPosition);
                    return view;
                }
            }
            int index = size - 1;
            View r = scrapViews.valueAt(index);
            scrapViews.remove(scrapViews.keyAt(index));
            return r;
        } else {
            return null;
        }
    }

    /**
     * Here viewTypeCount is a type index into scrapViews. With a single type, every view goes into
     * mainScrap.
     */
    public void addScrapView(View scrap, int position, int viewTypeCount) {
        if (this.viewTypeCount == 1) {
            mainScrap.put(position, scrap);
        } else {
            scrapViews[viewTypeCount].put(position, scrap);
        }

        // setAccessibilityDelegate exists only from API 14, hence the version check. Clearing it
        // removes any delegate before the view is reused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            scrap.setAccessibilityDelegate(null);
        }
    }


    public View getScrapView(int position, int viewTypeCount) {
        if (this.viewTypeCount == 1) {
            return retrieveFromScrap(mainScrap, position);
        } else if (viewTypeCount >= 0 && viewTypeCount < scrapViews.length) {
            return retrieveFromScrap(scrapViews[viewTypeCount], position);
        }
        return null;
    }

    /**
     * Trims each scrap pile so that it holds no more views than there are
     * active views.
     */
    public final void pruneScrapViews() {
        final int maxViews = activeViews.length;
        final int viewTypeCount = this.viewTypeCount;
        final SparseArray<View>[] scrapViews = this.scrapViews;

        for (int i = 0; i < viewTypeCount; ++i) {
            final SparseArray<View> scrapPile = scrapViews[i];
            int size = scrapPile.size();
            // Removal runs from the highest index down: a pile of 5 with 3 active slots loses
            // indices 4 and 3. A negative extras value removes nothing.
            final int extras = size - maxViews;
            size--;
            for (int j = 0; j < extras; j++) {
                scrapPile.remove(scrapPile.keyAt(size--));
            }
        }
    }


    /**
     * Puts all views in the recycler to the recycled views list
     */
    public void scrapActiveViews() {
        final View[] activeViews = this.activeViews;
        final int[] activeViewPositions = this.activeViewPositions;
        final boolean multipleScraps = viewTypeCount > 1;

        SparseArray<View> scrapViews = mainScrap;

        for (int i = activeViews.length - 1; i >= 0; i--) {
            final View victim = activeViews[i];
            if (victim != null) {

                // The value at this slot is used as the view type, while the slot index i becomes
                // the scrap key.
                int whichScrap = activeViewPositions[i];

                activeViews[i] = null;
                // Because the slot is reset to -1, a repeated call finds it empty, and
                // hasValidType would reject the value anyway.
                activeViewPositions[i] = -1;

                if (hasValidType(whichScrap)) {
                    if (multipleScraps) {
                        scrapViews = this.scrapViews[whichScrap];
                    }
                    scrapViews.put(i, victim);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        victim.setAccessibilityDelegate(null);
                    }
                }
            }
        }

        pruneScrapViews();
    }


    public void setViewTypeCount(int viewTypeCount) {
        if (viewTypeCount < 1) {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }

        // Each call replaces every pile, dropping any views scrapped before it.
        SparseArray<View>[] scrapViews = new SparseArray[viewTypeCount];

        for (int i = 0; i < viewTypeCount; i++) {
            scrapViews[i] = new SparseArray<>();
        }
        this.viewTypeCount = viewTypeCount;

        mainScrap = scrapViews[0];
        this.scrapViews = scrapViews;
    }

    public boolean hasValidType(int viewType) {
        return !(viewType < 0);
    }
}
