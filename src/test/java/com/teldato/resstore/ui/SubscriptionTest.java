package com.teldato.resstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selfie.beautycam.camera.makeup.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import app.editor.AnalyticsSetup;
import app.editor.DownloadManager;
import app.editor.EncryptedBitmapLoader2;
import app.editor.ItemRepository;
import app.editor.ProductTypeRegistry;
import app.editor.StickerCache;
import app.editor.SubscribeConfig;
import cn.garrilix.motu.permission.PermissionBaseActivity;
import cn.garrilix.motu.photowonder.MainActivity;
import cn.fenlavo.motu.material.utils.ProductType;
import stubs.billing.SubscribeActivity;
import stubs.server.TestBackend;

/**
 * Subscriptions: a subscribe entry opens the billing stand-in, which answers unpaid and unlocks
 * nothing; paid (.charge) material stays undecoded, as its DES key is not here.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    @Test
    public void subscribeOnDetailOpensBillingWhichAnswersUnpaid() throws Exception {
        TestBackend backend = new TestBackend();
        try {
            DownloadManager.instance = null;
            ItemRepository.instance = null;
            AnalyticsSetup.init(RuntimeEnvironment.getApplication());
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreCenterDetailsActivity.class)
                    .putExtra("item_id", "1002");
            StoreCenterDetailsActivity detail = Robolectric.buildActivity(StoreCenterDetailsActivity.class, intent).setup().get();
            TestBackend.waitFor(() -> detail.downloadButton != null);

            detail.findViewById(R.id.subscribeButton).performClick();
            Intent billing = shadowOf(detail).getNextStartedActivity();
            assertEquals(SubscribeActivity.class.getName(), billing.getComponent().getClassName());
            assertEquals("rs_dtl", billing.getStringExtra("frm"));

            ActivityController<SubscribeActivity> page = Robolectric.buildActivity(SubscribeActivity.class, billing).setup();
            page.get().finish();
            assertEquals(Activity.RESULT_CANCELED, shadowOf(page.get()).getResultCode());
            assertFalse(detail.product.isUnlocked());
            assertFalse(StickerCache.isStickerStored("1002"));
            assertEquals(0, detail.downloadButton.getState());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void homeSubscribeFooterOpensBilling() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionBaseActivity.REQUIRED_PERMISSIONS);
        SubscribeConfig.applyConfig(new JSONObject().put("sw_mn_sbs_entry", true));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.homeList.scrollToPosition(home.items.size() - 1);
        home.homeList.measure(0, 0);
        home.homeList.layout(0, 0, 1080, 20000);
        View footer = home.homeList.getLayoutManager().findViewByPosition(home.items.size() - 1);
        assertEquals("Open all features", ((TextView) footer.findViewById(R.id.footer_tv)).getText().toString());

        footer.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent billing = shadowOf(app).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), billing.getComponent().getClassName());
        assertEquals("page_main", billing.getStringExtra("frm"));
    }

    @Test
    public void paidFrameIsListedButDoesNotDecode() throws Exception {
        // A downloaded frame: its package file in the product folder and its image, of the same
        // name, in the ".charge_img" folder as [4-byte length][DES block][plain rest].
        File pkg = new File(ProductTypeRegistry.getDefaultProductDir(ProductType.FRAME_N), "paid1");
        File image = new File(ProductTypeRegistry.getImageDirectory(ProductType.FRAME_N, false), "paid1");
        pkg.getParentFile().mkdirs();
        image.getParentFile().mkdirs();
        new FileOutputStream(pkg).close();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(image))) {
            out.writeInt(8);
            out.write(new byte[] {0x3c, 0x11, (byte) 0x9a, 0x47, 0x05, (byte) 0xe2, 0x6d, 0x70});
            out.write(new byte[] {1, 2, 3, 4});
        }

        assertTrue(ProductTypeRegistry.listDownloadedFiles(ProductType.FRAME_N, true,
                RuntimeEnvironment.getApplication()).contains(image));
        assertNull(EncryptedBitmapLoader2.loadBitmap(image.getPath()));
    }
}
