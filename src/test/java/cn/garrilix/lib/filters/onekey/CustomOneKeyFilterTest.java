package cn.garrilix.lib.filters.onekey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.garrilix.motu.material.model.ImageFilters;

/**
 * A downloaded filter pack: its config's steps, parsed into params, run in order on the photo.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomOneKeyFilterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static String pack(String steps) {
        return "{\"engine_version\":2,\"name\":{\"en\":\"Pack\"},\"type\":91,\"step\":[" + steps + "]}";
    }

    @Test
    public void stepsRunInOrderOnThePhoto() {
        ImageFilters filters = new ImageFilters(pack(
                "{\"operation\":3,\"params\":[\"100\"]},{\"operation\":4,\"params\":[\"-100\"]}"), true, context);
        assertTrue(filters.isInitialized());
        CustomOneKeyFilter filter = new CustomOneKeyFilter();
        filter.setmImageFilters(filters);
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 0, 0));

        int c = filter.apply(context, photo).getPixel(1, 1);

        // brightness +100 first (255, 100, 100), then full desaturation to its grey
        assertEquals(Color.red(c), Color.green(c));
        assertEquals(Color.green(c), Color.blue(c));
        assertTrue("brightened before the grey: " + Integer.toHexString(c), Color.red(c) > 140);
    }

    @Test
    public void packWithAnOutOfRangeStepIsRefused() {
        assertFalse(new ImageFilters(pack("{\"operation\":3,\"params\":[\"200\"]}"), true, context).isInitialized());
        assertFalse(new ImageFilters(pack("{\"operation\":99}"), true, context).isInitialized());
        String newer = "{\"engine_version\":3,\"name\":{\"en\":\"P\"},\"type\":91,\"step\":[]}";
        assertFalse(new ImageFilters(newer, true, context).isInitialized());
    }
}
