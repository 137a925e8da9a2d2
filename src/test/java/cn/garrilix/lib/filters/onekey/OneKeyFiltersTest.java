package cn.garrilix.lib.filters.onekey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The built-in one-tap filters of the filter menu, run on a mid-grey photo with the curves and
 * layers they read from the app's assets.
 */
@RunWith(RobolectricTestRunner.class)
public class OneKeyFiltersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Bitmap grey() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(128, 128, 128));
        return bitmap;
    }

    @Test
    public void tangShuiPianBrightensThroughItsLabCurveAndKeepsGrey() {
        int c = new TangShuiPian().apply(context, grey()).getPixel(3, 3);
        assertEquals(0xff, Color.alpha(c));
        assertTrue("lightness curve raises mid grey: " + Integer.toHexString(c), Color.green(c) > 135);
        assertTrue("a and b stay neutral", Math.abs(Color.red(c) - Color.green(c)) < 8
                && Math.abs(Color.blue(c) - Color.green(c)) < 12);
    }

    @Test
    public void miHuanXingKongTurnsGreyBlue() {
        int c = new MiHuanXingKong().apply(context, grey()).getPixel(3, 3);
        assertTrue("blue above red: " + Integer.toHexString(c), Color.blue(c) > Color.red(c) + 10);
        assertEquals(55, new MiHuanXingKong().getDefaultAlpha());
    }

    @Test
    public void mingLiangBrightensGrey() {
        int c = new MingLiang().apply(context, grey()).getPixel(3, 3);
        assertTrue("brighter than the input: " + Integer.toHexString(c), Color.green(c) > 140);
    }
}
