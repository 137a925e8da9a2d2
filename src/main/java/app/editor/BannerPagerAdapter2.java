/*
 * Supplies a ViewPager with banner pages over a virtual range, reusing detached pages through a
 * recycle bin keyed by position. With more than one image the pager sees 1800 positions, and
 * getRealPosition folds each one onto an image index counted from position 672, so swiping can run
 * far in both directions. destroyItem hands a page to the bin and instantiateItem takes it back or
 * inflates a new one, tagging it with its position so the next reuse can tell whether it last
 * showed position 672.
 */
package app.editor;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.garrilix.lib.utils.RecycleBin;

import com.selfie.beautycam.camera.makeup.R;

public class BannerPagerAdapter2 extends PagerAdapter {

    /**
     * Holds detached page views between destroyItem and instantiateItem; it must be set before the
     * pager asks for a page.
     */
    public RecycleBin<FrameLayout> scrapViews;

    public int mImageCount;

    public Context context;

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
        FrameLayout oldView = (FrameLayout) object;
        // position 672 maps to real position 0
        if (position != 672) {
            ImageView bannerImg = (ImageView) oldView.findViewById(R.id.banner_full_img);
            // Dropping the bitmap before scrapping keeps a reused page from showing a stale image;
            // the page at 672 keeps its image.
            bannerImg.setImageBitmap(null);
        }
        scrapViews.addScrapView(oldView, position);
    }

    @Override
    public int getCount() {
        final int count = getRealCount();
        // One image, or none, gives a plain count that does not loop.
        return (count > 1 ? 1800 : count);
    }

    @Override
    public Object instantiateItem(View container, final int position) {
        getRealPosition(position);

        FrameLayout newView = scrapViews.retrieveFromScrap(position);
        if (newView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            newView = (FrameLayout) inflater.inflate(R.layout.banner_images, null, false);
        } else {
            Integer index = (Integer) newView.getTag();
            if (index != null && index.intValue() == 672) {
                if (position != 672) {
                    ImageView image = (ImageView) newView.findViewById(R.id.banner_full_img);
                    image.setImageBitmap(null);
                }
            }
        }
        // A later reuse of this view reads the tag to check whether the view held position 672.
        newView.setTag(position);

        final ViewPager viewPager = (ViewPager) container;
        viewPager.addView(newView);
        return newView;
    }

    @Override
    public boolean isViewFromObject(View container, Object object) {
        return container == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE, so after notifyDataSetChanged every page is rebuilt.
        return -2;
    }

    public int getRealCount() {
        return mImageCount;
    }

    public int getRealPosition(int position) {
        final int realCount = getRealCount();
        if (realCount == 0) {
            return 0;
        }
        // Example with 3 images: position 670 gives -2 % 3 = -2, which the loop raises to 1;
        // position 675 gives 0.
        int offset = (position - 672) % realCount;
        while (offset < 0) {
            offset = offset + realCount;
        }
        return offset;
    }
}
