package cn.garrilix.motu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The loading spinner laid out in a window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LoadingProgressBarTest {
    private static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;

    private Activity activity;

    /** Keeps the widest arc drawn with a paint. */
    private static class ArcCanvas extends Canvas {
        float widest;

        ArcCanvas() {
            super(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
            if (paint != null) {
                widest = Math.max(widest, oval.width());
            }
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void underAFullWidthItIsAsTallAsItsRingAndPadding() {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        LoadingProgressBar bar = new LoadingProgressBar(activity);
        bar.setPadding(0, 10, 0, 10);
        column.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WRAP));
        activity.setContentView(column);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(bar.ringSize + 20, bar.getHeight());
    }

    @Test
    public void bigModeAfterLayoutGrowsAndDrawsTheBiggerRing() {
        FrameLayout frame = new FrameLayout(activity);
        LoadingProgressBar bar = new LoadingProgressBar(activity);
        frame.addView(bar, new FrameLayout.LayoutParams(WRAP, WRAP));
        activity.setContentView(frame);
        shadowOf(Looper.getMainLooper()).idle();
        int small = bar.getWidth();

        bar.setBigMode(true);
        ArcCanvas canvas = new ArcCanvas();
        bar.draw(canvas);
        // Drawn at once, before the next layout, at the size it had.
        assertTrue(canvas.widest > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals(bar.ringSize, bar.getWidth());
        assertTrue(bar.getWidth() > small);
        bar.draw(canvas);
        assertTrue(canvas.widest > small);
    }
}
