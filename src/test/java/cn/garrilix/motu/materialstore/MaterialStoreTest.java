package cn.garrilix.motu.materialstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.editor.AppPrefs;
import app.editor.ClickThrottle;
import app.editor.DownloadRegistry;
import app.editor.LabeledId;
import app.editor.ProductTypeMap;
import app.editor.RecentItems;
import app.editor.ScreenControl;
import app.editor.ScreenSize;
import app.editor.StickerItem2;
import cn.garrilix.motu.Finger;
import cn.garrilix.motu.decoration.model.AddingDecorationEffect;
import cn.garrilix.motu.imagepicker.ImagePickerActivity;
import cn.garrilix.motu.photowonder.ImageAdapterActivity;
import com.teldato.resstore.ui.picker.StickerPicker;
import stubs.server.TestBackend;

/**
 * The legacy material store against the stub server: the list with its banner, the cached list
 * on the next visit, a banner pack's download into the material folder and its "set", the Use that
 * opens the editor on the pack's stickers, and the retry page offline.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialStoreTest {
    private TestBackend backend;
    private Context app;

    @Before
    public void setUp() throws Exception {
        backend = new TestBackend();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private ProductInformation product(int index) throws Exception {
        String json = new String(Files.readAllBytes(new File(backend.dir, "legacy/material-list-1.json").toPath()),
                StandardCharsets.UTF_8).replace("{base}", backend.server.baseUrl());
        return new ProductInformation(new JSONObject(json).getJSONObject("data").getJSONArray("list").getJSONObject(index));
    }

    @Test
    public void listShowsProductsAndBannerThenStartsFromTheCache() throws Exception {
        ActivityController<StickerPackCloudPreviewActivity> controller =
                Robolectric.buildActivity(StickerPackCloudPreviewActivity.class).setup();
        StickerPackCloudPreviewActivity activity = controller.get();
        TestBackend.waitFor(() -> activity.productList.size() == 2 && activity.bannerAdapter != null);
        assertEquals("Cat Ears", activity.productList.get(0).mProductName);
        assertEquals(2, activity.bannerAdapter.getCount());
        assertEquals(1491000102, activity.bannerProducts.get(0).getProductId());
        controller.pause().stop().destroy();

        // The next visit, offline, still shows the cached list.
        assertTrue(AppPrefs.getStickerStoreCache().contains("Sunglasses"));
        backend.stop();
        StickerPackCloudPreviewActivity again = Robolectric.buildActivity(StickerPackCloudPreviewActivity.class).setup().get();
        assertEquals(2, again.productList.size());
        assertTrue(again.showingCache);
    }

    @Test
    public void aVisitWithNoPageKeepsTheCachedListForTheNextVisit() throws Exception {
        ActivityController<StickerPackCloudPreviewActivity> online =
                Robolectric.buildActivity(StickerPackCloudPreviewActivity.class).setup();
        TestBackend.waitFor(() -> online.get().productList.size() == 2);
        online.pause().stop().destroy();

        backend.stop();
        Robolectric.buildActivity(StickerPackCloudPreviewActivity.class).setup().pause().stop().destroy();
        StickerPackCloudPreviewActivity again = Robolectric.buildActivity(StickerPackCloudPreviewActivity.class).setup().get();
        assertEquals(2, again.productList.size());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void bannerPageOpensItsPackWhichDownloadsIntoTheMaterialFolderThenSetOpensTheEditor() throws Exception {
        // the sizes the store reads once per class load, read on this screen
        ScreenSize.screenWidth = 0;
        StickerPackCloudPreviewActivity.screenWidth = ScreenSize.getScreenWidth();
        StickerPackCloudPreviewActivity.dividerSize = app.getResources().getDimensionPixelSize(R.dimen.sticker_item_divider);
        StickerPackCloudPreviewActivity store = Robolectric.buildActivity(StickerPackCloudPreviewActivity.class).setup().get();
        TestBackend.waitFor(() -> store.bannerAdapter != null && store.bannerAdapter.getCount() > 0);
        View page = null;
        for (int i = 0; i < store.bannerPager.getChildCount(); i++) {
            View shown = store.bannerPager.getChildAt(i).findViewById(R.id.iv_poster_click_state);
            page = Integer.valueOf(0).equals(shown.getTag()) ? shown : page;
        }
        Finger.tap(page);
        Intent intent = shadowOf(store).getNextStartedActivity();
        MaterialDetailActivity activity = Robolectric.buildActivity(MaterialDetailActivity.class, intent).setup().get();
        ProductInformation product = store.bannerProducts.get(0);
        assertEquals("Sunglasses", activity.titleView.getText().toString());

        Finger.tap(activity.downloadLayout);
        TestBackend.waitFor(() -> activity.downloaded);
        File pack = new File(ProductTypeMap.getDefaultName(ProductType.ACCESSORY, true) + product.getProductId());
        assertTrue(new File(pack, "img/1.png").isFile());
        assertTrue(new File(pack, "icon/2.png").isFile());
        assertTrue(new File(pack, "index.png").isFile());
        assertTrue(DownloadRegistry.getInstance().getDownloadedIds().contains(product.getProductId()));
        assertEquals(app.getString(R.string.collage_material_set), activity.downloadButton.getText().toString());

        Finger.tap(activity.downloadLayout);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageAdapterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(product.getProductId(), started.getIntExtra("resource_id", 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void useOpensTheEditorOnThePackReadyToPlaceItsStickers() throws Exception {
        ClickThrottle.instance = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the store opened by its deep link: the pack's Use goes through the picker
        ProductInformation product = product(0);
        Intent intent = new Intent(app, MaterialDetailActivity.class)
                .putExtra("production", product).putExtra("is_from_main", true);
        MaterialDetailActivity detail = Robolectric.buildActivity(MaterialDetailActivity.class, intent).setup().get();
        detail.downloadLayout.performClick();
        TestBackend.waitFor(() -> detail.downloaded);
        detail.downloadLayout.performClick();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        picker.onItemClick(new LabeledId(1, photo.getPath(), 0, 0));

        ImageAdapterActivity editor = Robolectric.buildActivity(ImageAdapterActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        TestBackend.waitFor(() -> editor.getImageEditor().effect instanceof AddingDecorationEffect
                && ((AddingDecorationEffect) editor.getImageEditor().effect).stickerPicker.stickerAdapter.getItemCount() > 0);
        ScreenControl screen = editor.getImageEditor();
        StickerPicker stickers = ((AddingDecorationEffect) screen.effect).stickerPicker;
        String pack = String.valueOf(product.getProductId());
        StickerItem2 shown = stickers.viewPager.getPickerItem(stickers.viewPager.getCurrentItem());
        assertEquals(pack, shown.getItemId());

        // a tap on the pack shows its stickers, a tap on one places it on the photo
        View window = stickers.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        int index = stickers.stickerAdapter.getItems().indexOf(shown);
        stickers.stickerList.findViewHolderForAdapterPosition(index).itemView.performClick();
        TestBackend.waitFor(() -> {
            window.layout(0, 0, 1080, 1920);
            return page(stickers) != null && page(stickers).getChildCount() > 1;
        });
        // the header comes first
        page(stickers).getChildAt(1).performClick();
        TestBackend.waitFor(() -> !screen.getPendingItems().isEmpty());
        assertTrue(RecentItems.loadRecent().get(0).contains("/" + pack + "/img/"));
    }

    /** The sticker grid of the picker's current page. */
    private static RecyclerView page(StickerPicker stickers) {
        Object adapter = stickers.viewPager.adapterCache.get(stickers.viewPager.getCurrentItem());
        for (int i = 0; i < stickers.viewPager.getChildCount(); i++) {
            RecyclerView grid = stickers.viewPager.getChildAt(i).findViewById(R.id.S);
            if (grid.getAdapter() == adapter) {
                return grid;
            }
        }
        return null;
    }

    @Test
    public void detailOfflineShowsTheRetryPage() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent intent = new Intent(app, MaterialDetailActivity.class).putExtra("production", product(1));
        MaterialDetailActivity activity = Robolectric.buildActivity(MaterialDetailActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.blank_page_layout).getVisibility());
        assertFalse(activity.downloaded);
    }

    @Test
    public void detailWithoutAProductShowsTheRetryPageAndCloses() {
        ActivityController<MaterialDetailActivity> controller = Robolectric.buildActivity(MaterialDetailActivity.class,
                new Intent(app, MaterialDetailActivity.class)).setup();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.blank_page_layout).getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void mainRecommendationDownloadsThenSetOpensThePicker() throws Exception {
        ProductInformation product = product(1);
        Intent intent = new Intent(app, MaterialDetailForMainRecActivity.class).putExtra("production", product);
        MaterialDetailForMainRecActivity activity =
                Robolectric.buildActivity(MaterialDetailForMainRecActivity.class, intent).setup().get();
        assertEquals("Sunglasses", activity.mTitleText.getText().toString());

        activity.mDownloadLayout.performClick();
        TestBackend.waitFor(() -> activity.mDownloaded);
        activity.mDownloadLayout.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(cn.garrilix.motu.imagepicker.ImagePickerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(product.getProductId(), started.getIntExtra("resource_id", 0));
        assertTrue(activity.isFinishing());
    }
}
