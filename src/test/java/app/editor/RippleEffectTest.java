package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.garrilix.motu.view.CommonRippleButton;

/**
 * The touch ripple drawn under a ripple button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RippleEffectTest {
    private static final int BACKGROUND = 0xff336699;

    /** Keeps the alpha of each rounded rectangle drawn in the background's colour. */
    private static class RoundRectCanvas extends Canvas {
        final List<Integer> alphas = new ArrayList<>();

        RoundRectCanvas() {
            super(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
            if ((paint.getColor() & 0xffffff) == (BACKGROUND & 0xffffff)) {
                alphas.add(Color.alpha(paint.getColor()));
            }
            super.drawRoundRect(rect, rx, ry, paint);
        }
    }

    @Test
    public void roundedBackgroundFadesInWhilePressedAndOutAfterRelease() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonRippleButton button = new CommonRippleButton(activity, Robolectric.buildAttributeSet().build());
        button.rippleHelper.setCornerRadius(20);
        button.setRippleBackgroud(BACKGROUND);
        activity.setContentView(button, new ViewGroup.LayoutParams(400, 200));
        shadowOf(Looper.getMainLooper()).idle();

        RoundRectCanvas canvas = new RoundRectCanvas();
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        int frames = 0;
        for (; frames < 30; frames++) {
            button.draw(canvas);
        }
        // Held at a tenth of full alpha while the finger stays down.
        assertEquals(25, (int) canvas.alphas.get(frames - 1));

        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        for (; button.rippleHelper.active && frames < 100; frames++) {
            button.draw(canvas);
        }
        // One background a frame, fading away.
        assertEquals(frames, canvas.alphas.size());
        assertTrue(canvas.alphas.get(frames - 1) < 5);
    }
}
