package cn.garrilix.motu.filterdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.selfie.beautycam.camera.makeup.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.garrilix.motu.filterdown.FilterDownActivity;
import cn.garrilix.motu.materialstore.ProductInformation;
import stubs.server.TestBackend;

/**
 * The recommendation pages opened with a product in "rec_from_key", and the filter download
 * page's 8 second wait.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendationPagesTest {

    private static Intent withProduct(Class<?> page, String json) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        return new Intent(app, page).putExtra("rec_from_key", new ProductInformation(new JSONObject(json)));
    }

    @Test
    public void filterRecommendationShowsItsPreviewsAndText() throws Exception {
        Intent intent = withProduct(FilterRecDetailActivity.class,
                "{\"id\":7,\"type\":10003,\"name\":\"camera\",\"thumb\":[],\"small\":[]}");
        FilterRecDetailActivity activity = Robolectric.buildActivity(FilterRecDetailActivity.class, intent).setup().get();
        assertEquals(2, activity.productKind);
        assertEquals(activity.getString(R.string.beauty_camera_rec_title), activity.currentFilter.getText().toString());
        assertEquals(1, activity.bitmaps.size());
        assertEquals(View.VISIBLE, activity.photoFilterView.getVisibility());
        assertEquals(View.GONE, activity.defaultImage.getVisibility());
    }

    @Test
    public void colorFilterRecommendationLoadsItsImageFromTheServer() throws Exception {
        TestBackend backend = new TestBackend();
        try {
            Intent intent = withProduct(ColorFilterRecDetailActivity.class, "{\"id\":8,\"type\":10005,"
                    + "\"baseurl\":\"" + backend.server.baseUrl() + "/files/legacy/\",\"name\":\"Warm\",\"desc\":\"Warm tones\","
                    + "\"pageimg\":\"1491000101_page.png\",\"thumb\":[],\"small\":[]}");
            ColorFilterRecDetailActivity activity =
                    Robolectric.buildActivity(ColorFilterRecDetailActivity.class, intent).setup().get();
            assertEquals("Warm", activity.currentFilter.getText().toString());
            TestBackend.waitFor(() -> activity.photoFilterView.bitmap != null);
            assertEquals(View.GONE, activity.defaultImage.getVisibility());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void filterDownloadWaitsEightSecondsThenShowsItsButton() {
        FilterDownActivity activity = Robolectric.buildActivity(FilterDownActivity.class).setup().get();
        // Robolectric's animation clock runs the wait through, so only its end is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8200));
        assertTrue(activity.downloaded);
        assertEquals("100%", activity.loadingText.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(1f, activity.downloadButton.getAlpha(), 0.01f);

        activity.findViewById(R.id.close_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
