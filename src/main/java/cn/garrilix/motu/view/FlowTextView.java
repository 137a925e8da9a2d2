/*
 * Sweeps a decorative bitmap across the text as a repeating highlight. start schedules a Timer
 * task that first runs after 2.5 s and then every 16 ms. Each tick moves flowOffset 25 px on the
 * timer thread and posts to handler, which invalidates the view so onDraw paints the bitmap at the
 * new offset. After maxLoops passes the task cancels itself, and stop cancels everything and drops
 * pending redraws. The bitmap's drawn size is set only in onMeasure, so a measure pass has to
 * happen before frames look right.
 */
package cn.garrilix.motu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.selfie.beautycam.camera.makeup.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class FlowTextView extends AppCompatTextView {

    /**
     * These counters are read and written by FlowTask on the Timer thread.
     */
    public int maxLoops = 4;// 最大循环次数
    public int pauseInterval = 2;// 第几次暂停
    public int loopCount;// 当前循环次数

    /**
     * Reset to minus the view width after each pass, so the bitmap re-enters from the left edge.
     */
    public int flowOffset;// The horizontal offset of flow-bitmap.
    public int bitmapWidth;
    public int viewHeight;
    public Bitmap flowBitmap;
    public Rect bitmapRect;

    public Timer timer;
    public TimerTask task;

    public boolean running = false;

    public FlowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmap(context, attrs);
    }

    public FlowTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBitmap(context, attrs);
    }

    public final void initBitmap(Context context, AttributeSet attrs) {
        final Paint paint = new Paint();
        flowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.text_flow);
        bitmapRect = new Rect(0, 0, 0, 0);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }

        running = false;
        // Drops redraw requests the task has already posted.
        handler.removeCallbacksAndMessages(null);
    }

    public void start() {
        running = true;
        // Resetting loopCount gives each start a full maxLoops passes.
        loopCount = 0;
        timer = new Timer();
        task = new FlowTask(this);
        timer.schedule(task, 2500, 16);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (running) {
            // The bitmap is stretched into a rectangle bitmapWidth wide and viewHeight tall,
            // starting at flowOffset.
            bitmapRect.set(flowOffset, 0, flowOffset + bitmapWidth, viewHeight);
            canvas.drawBitmap(flowBitmap, null, bitmapRect, null);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the bitmap's aspect ratio at the view's height. For example, a 100x50 bitmap in a
        // 60 px tall view is drawn 120 px wide.
        float ratio = (float) flowBitmap.getWidth() / (float) flowBitmap.getHeight();
        viewHeight = getMeasuredHeight();
        bitmapWidth = (int) (ratio * viewHeight);
    }

    /**
     * Bound to the looper of the thread that constructs the view, so invalidate runs there rather
     * than on the Timer thread.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            invalidate();
        }
    };

    public static class FlowTask extends TimerTask {
        /**
         * Held weakly so the timer does not keep the view alive; run does nothing once the view
         * has been collected.
         */
        public final WeakReference<FlowTextView> viewRef;

        public FlowTask(FlowTextView view) {
            viewRef = new WeakReference<FlowTextView>(view);
        }

        @Override
        public void run() {
            FlowTextView view = viewRef.get();
            if (view == null) return;

            int width = view.getMeasuredWidth();
            if (width == 0) {
                // Before the first measure pass the width is 0, so 200 px is used as the pass
                // length.
                width = 200;
            }
            view.flowOffset += 25;

            if (view.flowOffset > width) {
                view.loopCount++;
                // With maxLoops 4, the fourth pass cancels the timer and the task. This run still
                // completes, though: it sleeps, resets the offset and posts one last redraw.
                if (view.loopCount >= view.maxLoops) {
                    if (view.timer != null) {
                        view.timer.cancel();
                    }
                    super.cancel();
                }
                try {
                    // The pause blocks the timer thread and delays later ticks. With pauseInterval
                    // 2, passes 1 and 3 pause 200 ms and passes 2 and 4 pause 1000 ms.
                    Thread.sleep((view.loopCount % view.pauseInterval == 0) ? 1000 : 200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Example with width 300: the offset grows 25 px per tick to 325, which exceeds
                // 300 and ends the pass, and the next pass starts at -300.
                view.flowOffset = -width;
            }
            view.handler.sendEmptyMessage(0);
        }
    }
}
