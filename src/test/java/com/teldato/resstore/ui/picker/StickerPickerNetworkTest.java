package com.teldato.resstore.ui.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selfie.beautycam.camera.makeup.R;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.editor.AnalyticsSetup;
import app.editor.BrushItem;
import app.editor.DownloadManager;
import app.editor.DownloadTask2;
import app.editor.EventListener;
import app.editor.ImageCache;
import app.editor.ItemRepository;
import app.editor.MaterialManager;
import app.editor.ProductTypeMap;
import app.editor.StickerItem2;
import app.editor.StoreSdk;
import cn.garrilix.motu.Finger;
import cn.garrilix.motu.materialstore.ProductType;
import stubs.server.TestBackend;

/**
 * The network part of the editor's sticker picker and of the brush materials, against the stub
 * server: category "1" joins the picker after the history and the downloaded packs (the legacy
 * store's too), a pack's page reaches its subscribe control by finger, and a brush listed by the
 * server downloads into the brush folder.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerPickerNetworkTest {
    private TestBackend backend;
    private Context app;

    @Before
    public void setUp() throws Exception {
        backend = new TestBackend();
        DownloadManager.instance = null;
        ItemRepository.instance = null;
        MaterialManager.instance = null;
        app = RuntimeEnvironment.getApplication();
        AnalyticsSetup.init(app);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static List<String> ids(List<StickerItem2> items) {
        List<String> ids = new ArrayList<>();
        for (StickerItem2 item : items) {
            ids.add(item.getItemId());
        }
        return ids;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void pickerListsHistoryDownloadedPacksThenCategoryOne() throws Exception {
        List<StickerItem2> loaded = new ArrayList<>();
        DownloadManager.getInstance(app).fetchAndDownload("1003", new DownloadTask2.ProgressListener() {
            @Override
            public void onError(int code, Throwable error) {
            }

            @Override
            public void onProgress(long progress, long total) {
                if (progress >= total && total > 1) {
                    loaded.add(null);
                }
            }
        });
        TestBackend.waitFor(() -> !loaded.isEmpty());

        // a pack the legacy store unpacked
        File legacyPack = new File(ProductTypeMap.getDefaultName(ProductType.ACCESSORY, true) + "777/img");
        legacyPack.mkdirs();
        new File(legacyPack, "1.png").createNewFile();

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        StickerPicker picker = new StickerPicker(host);
        picker.setHistoryKeys(Arrays.asList("/sdcard/recent.png"));
        picker.show();
        TestBackend.waitFor(() -> ids(picker.stickerAdapter.getItems()).containsAll(Arrays.asList("1001", "1002")));
        // History first, then the packs on disk (of both stores) and the bundled one, then the
        // server's category "1" without them; each pack once (other tests may leave more packs).
        List<String> shown = ids(picker.stickerAdapter.getItems());
        assertEquals("lcl_st_hist", shown.get(0));
        assertEquals("1003", shown.get(1));
        assertTrue(shown.containsAll(Arrays.asList("777", "basic", "1001", "1002")));
        assertEquals(shown.size(), new HashSet<>(shown).size());
        assertTrue(picker.stickerAdapter.getItems().get(1).isUnlocked());

        // A window the editor shows through; a pack's page starts with its subscribe control.
        assertEquals(PixelFormat.TRANSPARENT, picker.getWindow().getDecorView().getBackground().getOpacity());
        Finger.tap(picker.stickerList.findViewHolderForAdapterPosition(1).itemView);
        List<String> events = new ArrayList<>();
        StoreSdk.setLoginProvider(new EventListener() {
            @Override
            public void onSuccess(String action, JSONObject params) {
                events.add(params.optString("cltg"));
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
        SPViewPager pager = picker.viewPager;
        View header = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView grid = pager.getChildAt(i).findViewById(R.id.S);
            header = grid.getAdapter() == pager.adapterCache.get(pager.getCurrentItem()) ? grid.getChildAt(0) : header;
        }
        Finger.tap(header.findViewById(R.id.subscribeButton));
        assertEquals(Arrays.asList("rs_subs_ent"), events);
        picker.dismiss();
    }

    @Test
    public void brushListedByTheServerDownloadsIntoTheBrushFolder() throws Exception {
        List<ArrayList<BrushItem>> lists = new ArrayList<>();
        MaterialManager.getInstance().fetchRemote(app, "1", new MaterialManager.ResultCallback<ArrayList<BrushItem>>() {
            @Override
            public void onSuccess(ArrayList<BrushItem> data) {
                lists.add(data);
            }

            @Override
            public void onError(int errorEventValue, Throwable error) {
            }
        });
        TestBackend.waitFor(() -> !lists.isEmpty());
        BrushItem brush = lists.get(0).get(0);
        assertEquals("2001", brush.getItemId());
        assertEquals(false, brush.isAllSelected());

        List<String> done = new ArrayList<>();
        DownloadManager.getInstance(app).startDownload(brush.getItemId(), brush.getBzPath(), null,
                () -> done.add(brush.getItemId()));
        TestBackend.waitFor(() -> !done.isEmpty());
        File folder = new File(ImageCache.getImagePath("2001"));
        assertTrue(new File(folder, "config").isFile());
        assertTrue(new File(folder, "2001_1.png").isFile());

        // Read back from disk, the brush is whole and keeps the config's brush type.
        MaterialManager.instance = null;
        BrushItem stored = MaterialManager.getInstance().readLocalList(app).get(0);
        assertTrue(stored.isAllSelected());
        assertEquals(100, stored.getBrushType());
    }
}
