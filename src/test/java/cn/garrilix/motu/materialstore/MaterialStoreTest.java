package cn.garrilix.motu.materialstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.editor.AppPrefs;
import app.editor.DownloadRegistry;
import app.editor.ProductTypeMap;
import cn.garrilix.motu.photowonder.ImageAdapterActivity;
import stubs.server.TestBackend;

/**
 * The legacy material store against the stub server: the list with its banner, the cached list
 * on the next visit, a pack's download into the material folder and its "set", and the retry
 * page offline.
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
        assertEquals(1, activity.bannerAdapter.getCount());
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
    public void detailDownloadsThePackIntoTheMaterialFolderThenSetOpensTheEditor() throws Exception {
        ProductInformation product = product(0);
        Intent intent = new Intent(app, MaterialDetailActivity.class)
                .putExtra("production", product).putExtra("is_from_list", true);
        MaterialDetailActivity activity = Robolectric.buildActivity(MaterialDetailActivity.class, intent).setup().get();
        assertEquals("Cat Ears", activity.titleView.getText().toString());

        activity.downloadLayout.performClick();
        TestBackend.waitFor(() -> activity.downloaded);
        File pack = new File(ProductTypeMap.getDefaultName(ProductType.ACCESSORY, true) + product.getProductId());
        assertTrue(new File(pack, "img/1.png").isFile());
        assertTrue(new File(pack, "icon/2.png").isFile());
        assertTrue(new File(pack, "index.png").isFile());
        assertTrue(DownloadRegistry.getInstance().getDownloadedIds().contains(product.getProductId()));
        assertEquals(app.getString(R.string.collage_material_set), activity.downloadButton.getText().toString());

        activity.downloadLayout.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageAdapterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(product.getProductId(), started.getIntExtra("resource_id", 0));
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
