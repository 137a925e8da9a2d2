/*
 * Binds a banner pager inside a recycler item: it sizes the pager's height from the screen width,
 * attaches a pager adapter, parks it at a middle index and starts auto-scrolling, while stopBanner
 * halts scrolling on the pager from the latest bind.
 */
package app.editor;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.garrilix.motu.photowonder.MainApplication;
import cn.garrilix.motu.view.SCBannerViewPager;

import com.selfie.beautycam.camera.makeup.R;

public class BannerHolder extends BaseClickAdapter {
    /**
     * Holds the pager from the most recent bindViewHolder call and stays null until the first
     * bind, which is why stopBanner checks it.
     */
    public SCBannerViewPager bannerPager;
    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder holder1 = (ItemViewHolder)holder;
        bannerPager = (SCBannerViewPager) holder1.getView(R.id.hicvp);

        //按屏幕宽度设置banner的高度
        ViewGroup.LayoutParams params = bannerPager.getLayoutParams();
        double screenWidth = (float) ScreenSize.getScreenWidth();
        // For a 1080 px wide screen this gives 1080 * 0.625 * 0.4444 = 299.97, truncated to a
        // height of 299 px.
        params.height = (int) (screenWidth * 0.625 * 0.4444);

        //设置适配器
        bannerPager.setAdapter(new BannerPagerAdapter(bannerPager.getContext(), PromptPrefs.isSOEnabled()));
        //定位到中间位置，使两个方向都能滚动
        bannerPager.setCurrentItem(Integer.MAX_VALUE / 2);
        bannerPager.startAutoScroll();
    }
    public void stopBanner(){
        if(bannerPager!=null)bannerPager.stopAutoScroll();
    }

}
