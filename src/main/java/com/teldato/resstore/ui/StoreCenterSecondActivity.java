/*
 * Shows the second-level material store screen, with a tab strip and a paging view kept in step
 * and filled once the item repository returns the group list. onCreate reads the requested index
 * from the launching intent. initViews then wires the tabs, the pager and the close button, and
 * starts loading behind a loading dialog. Both listeners share the fromUserSwipe flag, so a page
 * change caused by tapping a tab does not select that tab again. On a successful load the same
 * index sets the tab strip and the pager, and cancelling the dialog closes the screen.
 */
package com.teldato.resstore.ui;

import com.selfie.beautycam.camera.makeup.R;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.teldato.resstore.ui.dlg.LoadingDialog;
import com.teldato.resstore.ui.second.SCSViewPager;

import java.util.ArrayList;

import app.editor.DownloadManager;
import app.editor.EventTracker;
import app.editor.ItemRepository;
import app.editor.ResourceItem;
import app.editor.TabStrip;

/**
 * Description: 素材商店二级界面。
 */
public class StoreCenterSecondActivity extends BaseActivity implements View.OnClickListener {
    public View closeView;
    public LinearLayout tabLayout;
    public SCSViewPager pager;

    public TabStrip tabAdapter;
    // 点击标签触发的翻页不再回调选中标签
    public boolean fromUserSwipe = true;

    public int selectedItem;

    /**
     * Starts this screen from the given activity. The index travels in an extra that onCreate
     * reads back, and it defaults to 0 when absent.
     */
    public static void start(Activity activity, int selectedItem) {
        Intent intent = new Intent(activity, StoreCenterSecondActivity.class);
        intent.putExtra("select_item", selectedItem);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Finishes first, then reports the close tap under this page's tag, the same value
        // getPageTag returns.
        if (v == closeView) {
            this.finish();
            EventTracker.EventBuilder builder = EventTracker.builder();
            builder.put("pgtg", "rs_sec");
            builder.put("cltg", "rs_up");
            builder.sendClick(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_center_second);
        // selectedItem must be set before initViews, because the load callback reads it to choose
        // the starting tab and page.
        if (getIntent() != null) {
            selectedItem = getIntent().getIntExtra("select_item", 0);
        }
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground pauses every download held by the shared manager before
        // the pager releases its adapters.
        DownloadManager.getInstance(this).pauseAll();
        pager.releaseAdapters();
    }

    public final void initViews() {
        pager = (SCSViewPager) findViewById(R.id.pager);
        tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
        tabAdapter = new TabStrip(this, tabLayout, (HorizontalScrollView) findViewById(R.id.tab_scroll_view));
        tabAdapter.setOnTabSelectListener(new TabStrip.OnTabSelectListener() {
            @Override
            public void onTabSelected(int index) {
                // Cleared before paging, so the onPageSelected call this triggers skips
                // selectIndex and does not loop back into the tab strip.
                fromUserSwipe = false;
                pager.setCurrentItem(index, true);
            }
        });

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (fromUserSwipe && tabAdapter != null) {
                    tabAdapter.selectIndex(position);
                }
                // Reset after every selection so that the next swipe by hand updates the tab strip
                // again.
                fromUserSwipe = true;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        closeView = findViewById(R.id.close);
        closeView.setOnClickListener(this);

        final LoadingDialog loadingDialog = new LoadingDialog(this);
        // Backing out of the loading dialog closes the whole screen, not just the dialog.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                StoreCenterSecondActivity.this.finish();
            }
        });
        loadingDialog.show();
        ItemRepository.getInstance().loadGroups(this, new ItemRepository.Callback<ArrayList<ResourceItem>>() {
            @Override
            public void onSuccess(final ArrayList<ResourceItem> data) {
                // If the dialog is no longer showing, for example because it was cancelled and the
                // screen is finishing, the result is dropped.
                if (!loadingDialog.isShowing()) {
                    return;
                }

                // Tabs and pages get the same list and the same index, so both start on the same
                // position.
                tabAdapter.setItems(data, selectedItem);
                pager.setData(data);
                pager.setCurrentItem(selectedItem);
                loadingDialog.dismiss();
            }

            @Override
            public void onError(int errorNo, Throwable t) {
                // On failure only the dialog is closed, and no data is handed to the tabs or the
                // pager.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public String getPageTag() {
        return "rs_sec";
    }
}
