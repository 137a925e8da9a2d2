package com.teldato.resstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selfie.beautycam.camera.makeup.R;
import com.teldato.resstore.ui.details.DownloadProgressButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.editor.AnalyticsSetup;
import app.editor.DownloadManager;
import app.editor.EffectSelectListener;
import app.editor.ItemRepository;
import app.editor.LayerThumbnailAdapter;
import app.editor.SdkConfig;
import app.editor.StickerCache;
import app.editor.StickerItem2;
import app.editor.StoreHomeAdapter;
import app.editor.StoreSdk;
import stubs.server.TestBackend;

/**
 * The sticker store against the stub server: home with groups and banner, a category page and an
 * item's download and apply.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreCenterTest {
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = new TestBackend();
        // The store's singletons outlive the application Robolectric makes for each test.
        DownloadManager.instance = null;
        ItemRepository.instance = null;
        AnalyticsSetup.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void homeShowsGroupsAndBannerThenCachesThem() throws Exception {
        StoreCenterActivity activity = Robolectric.buildActivity(StoreCenterActivity.class).setup().get();
        StoreHomeAdapter adapter = activity.adapter;
        TestBackend.waitFor(() -> adapter.items.size() == 2 && adapter.items.get(0).getIds() != null);
        assertEquals("Cute", adapter.items.get(0).getName());
        assertEquals("Party", adapter.items.get(1).getName());
        assertEquals(2, adapter.items.get(0).getIds().length);
        assertEquals(2, adapter.bannerUrls.length);
        assertTrue(adapter.hasBanner);
        // The groups and banner ids are kept for a day.
        assertTrue(StickerCache.isCacheValid());
        assertTrue(StickerCache.getCacheDataCt().contains("Party"));

        RecyclerView list = activity.findViewById(R.id.storeList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.TITLE_VIEW);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        assertTrue(titles.toString(), titles.contains("Cute"));
    }

    @Test
    public void categoryPageShowsTheGroupsAsTabs() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreCenterSecondActivity.class)
                .putExtra("select_item", 1);
        StoreCenterSecondActivity activity = Robolectric.buildActivity(StoreCenterSecondActivity.class, intent).setup().get();
        TestBackend.waitFor(() -> activity.tabLayout.getChildCount() == 2);
        assertEquals(1, activity.pager.getCurrentItem());
        TextView second = activity.tabLayout.getChildAt(1).findViewById(R.id.tabLabel);
        assertEquals("Party", second.getText().toString());
    }

    @Test
    public void gridRowReboundDuringADownloadKeepsItsOwnProgress() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreCenterSecondActivity.class);
        StoreCenterSecondActivity activity = Robolectric.buildActivity(StoreCenterSecondActivity.class, intent).setup().get();
        TestBackend.waitFor(() -> activity.tabLayout.getChildCount() == 2);
        RecyclerView grid = activity.pager.getChildAt(0).findViewById(R.id.category_grid);
        LayerThumbnailAdapter adapter = (LayerThumbnailAdapter) grid.getAdapter();
        Runnable layout = () -> {
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
        };
        layout.run();
        assertEquals("1001", adapter.itemIds[0]);
        View progress = grid.getChildAt(0).findViewById(R.id.Q);
        progress.performClick();
        // In the same main-thread turn, before the download reports, the row is refilled as the
        // pager does when it hands the page to the Party group.
        adapter.setItems(activity.pager.items.get(1).getIds());
        layout.run();
        assertSame(progress, grid.getChildAt(0).findViewById(R.id.Q));

        TestBackend.waitFor(() -> !DownloadManager.getInstance(activity).isDownloading("1001"));
        assertTrue(new File(StickerCache.getImageDirPath("1001"), "1001_1.png").isFile());
        // 1003 is not downloaded, so its row keeps showing its download button.
        assertEquals(View.VISIBLE, progress.getVisibility());
    }

    @Test
    public void homeStickerTilesOpenPacksThatDownloadAndApply() throws Exception {
        // the three packs the home screen's sticker tiles open (PromoItemAdapter, tiles 4, 5, 8)
        for (String id : new String[]{"14446359", "11422343", "11491124"}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreCenterDetailsActivity.class)
                    .putExtra("item_id", id);
            StoreCenterDetailsActivity activity = Robolectric.buildActivity(StoreCenterDetailsActivity.class, intent).setup().get();
            TestBackend.waitFor(() -> activity.downloadButton != null || activity.isFinishing());
            assertFalse(id, activity.isFinishing());
            DownloadProgressButton button = activity.downloadButton;
            button.performClick();
            TestBackend.waitFor(() -> button.getState() == 3);
            assertTrue(new File(StickerCache.getImageDirPath(id), id + "_1.png").isFile());

            button.performClick();
            assertEquals(id, SdkConfig.getSdkTag());
        }
    }

    @Test
    public void detailDownloadThatFailsCanBeTappedAgain() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreCenterDetailsActivity.class)
                .putExtra("item_id", "1002");
        StoreCenterDetailsActivity activity = Robolectric.buildActivity(StoreCenterDetailsActivity.class, intent).setup().get();
        TestBackend.waitFor(() -> activity.downloadButton != null);
        DownloadProgressButton button = activity.downloadButton;
        backend.stop();

        button.performClick();
        assertEquals(1, button.getState());
        TestBackend.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(0, button.getState());
        assertTrue(button.isClickable());
    }

    @Test
    public void detailDownloadsThePackThenApplyHandsItOn() throws Exception {
        List<StickerItem2> picked = new ArrayList<>();
        EffectSelectListener previous = StoreSdk.getCloudProvider();
        StoreSdk.setCloudProvider((item, position) -> picked.add(item));
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreCenterDetailsActivity.class)
                    .putExtra("item_id", "1002");
            StoreCenterDetailsActivity activity = Robolectric.buildActivity(StoreCenterDetailsActivity.class, intent).setup().get();
            TestBackend.waitFor(() -> activity.downloadButton != null);
            DownloadProgressButton button = activity.downloadButton;
            assertEquals(0, button.getState());

            button.performClick();
            TestBackend.waitFor(() -> button.getState() == 3);
            File images = new File(StickerCache.getImageDirPath("1002"));
            assertTrue(new File(images, "1002_1.png").isFile());
            assertTrue(new File(images, "1002_2.png").isFile());
            assertTrue(StickerCache.isStickerStored("1002"));

            button.performClick();
            assertEquals(1, picked.size());
            assertSame(activity.product, picked.get(0));
            assertNotNull(picked.get(0).getPath(0));
        } finally {
            StoreSdk.setCloudProvider(previous);
        }
    }
}
