/*
 * Wires a TwoWaysRangeSeekBar from a SeekBarLayout to a ProgressListener, forwarding drags as
 * update calls and settled values as stopUpdate calls. When snapping is on, a touch listener also
 * catches each finger release. It moves the bar to the nearest of 0, 25, 50, 75 or 100 and reports
 * that value. The layout is made visible once the bar is set up.
 */
package app.editor;

import android.view.MotionEvent;
import android.view.View;

import cn.fenlavo.lib.view.TwoWaysRangeSeekBar;
import cn.fenlavo.motu.layout.SeekBarLayout;

public class SnapSeekBarController implements View.OnTouchListener {

    /**
     * May be null. Each path checks it first and then reports nothing.
     */
    public ProgressListener listener = null;
    public TwoWaysRangeSeekBar seekBar;
    /**
     * Read only in the constructor, so changing it later neither adds nor removes the touch
     * listener.
     */
    public boolean snap = false;

    public SnapSeekBarController(SeekBarLayout base, ProgressListener listener, int defaultProgress) {
        this(base, listener, defaultProgress, false);
    }

    public SnapSeekBarController(SeekBarLayout base, ProgressListener listener, int defaultProgress, boolean snap) {
        // Defaults max to 100, the same range the snap targets use.
        this(base, listener, defaultProgress, 100, snap);
    }

    public SnapSeekBarController(SeekBarLayout base, ProgressListener listener, int defaultProgress, int max, boolean snap) {
        this.listener = listener;
        this.snap = snap;

        seekBar = base.getSeekBar();
        seekBar.setMax(max);
        seekBar.setProgress(defaultProgress);

        seekBar.setOnRangeSeekBarChangeListener(new TwoWaysRangeSeekBar.OnRangeSeekBarChangeListener() {

            @Override
            public void onValuesChanged(TwoWaysRangeSeekBar bar, int progress, boolean fromUser) {
                if (SnapSeekBarController.this.listener == null) {
                    return;
                }

                try {
                    // User drags go to update. Changes not made by the user go to stopUpdate with
                    // fromSnap false.
                    if (fromUser) {
                        SnapSeekBarController.this.listener.update(progress);
                    } else {
                        SnapSeekBarController.this.listener.stopUpdate(progress, false);
                    }
                } catch (StackOverflowError e) {
                    // A StackOverflowError from the listener is printed and swallowed, so this
                    // callback returns normally.
                    e.printStackTrace();

                }
            }

            @Override
            public void onStartTrackingTouch(TwoWaysRangeSeekBar bar, int progress) {
            }

            @Override
            public void onStopTrackingTouch(TwoWaysRangeSeekBar bar, int progress) {
                if (SnapSeekBarController.this.listener == null) {
                    return;
                }
                // The end of a drag is reported with fromSnap true, the same flag a snap uses.
                SnapSeekBarController.this.listener.stopUpdate(progress, true);
            }
        });
        if (this.snap) {
            seekBar.setOnTouchListener(this);
        }
        base.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true on ACTION_UP consumes the release, so the bar's own touch handling does
        // not receive it. Other actions, and touches on other views, return false and reach the
        // view as usual.
        if (v.getId() == seekBar.getId()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {

                if (listener == null) {
                    // The release is consumed even with no listener, so it is still withheld from
                    // the bar.
                    return true;
                }

                int totalW = seekBar.getWidth();
                float x = event.getX();
                // The position is a percentage of the bar's width, not of max, and the targets are
                // fixed at 0 to 100 whatever max was set. For example, width 400 and x 160 give
                // percent 40, which snaps to 50.
                float percent = x / totalW * 100;
                // Bands are centred on the targets: below 13 gives 0, 13 to under 38 gives 25, and
                // so on, with 88 and up giving 100. A touch left of the bar gives 0 and one past
                // its end gives 100. On a zero-width bar, x of 0 yields NaN, which matches no
                // band, so nothing is reported.
                if (percent < 13) {
                    listener.stopUpdate(0, true);
                    seekBar.setProgress(0);
                } else if (percent >= 13 && percent < 38) {
                    listener.stopUpdate(25, true);
                    seekBar.setProgress(25);
                } else if (percent >= 38 && percent < 63) {
                    listener.stopUpdate(50, true);
                    seekBar.setProgress(50);
                } else if (percent >= 63 && percent < 88) {
                    listener.stopUpdate(75, true);
                    seekBar.setProgress(75);
                } else if (percent >= 88) {
                    listener.stopUpdate(100, true);
                    seekBar.setProgress(100);
                }
                return true;
            }
        }
        return false;
    }

    public static interface ProgressListener {

        public void update(int progress);

        public void stopUpdate(int progress, boolean fromSnap);

    }

}
