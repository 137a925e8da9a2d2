package app.editor;

import cn.garrilix.motu.layout.SeekBarLayout;
import cn.garrilix.motu.view.TwoWaysRangeSeekBar;

/**
 * Binds a tool to the seek bar of a bar layout: the bar runs 0..max from the given progress, and
 * the tool hears each move (update) and each release (stopUpdate).
 */
public class SeekBarBinder implements TwoWaysRangeSeekBar.OnRangeSeekBarChangeListener {

    /**
     * A tool driven by a seek bar.
     */
    public interface ProgressListener {
        void update(int progress);

        void stopUpdate(int progress, boolean fromUser);
    }

    private final ProgressListener mListener;

    public SeekBarBinder(SeekBarLayout bar, ProgressListener listener, int progress) {
        this(bar, listener, progress, 100, false);
    }

    public SeekBarBinder(SeekBarLayout bar, ProgressListener listener, int progress, boolean notifyNow) {
        this(bar, listener, progress, 100, notifyNow);
    }

    /**
     * With notifyNow the tool hears the starting progress at once, as after a release.
     */
    public SeekBarBinder(SeekBarLayout bar, ProgressListener listener, int progress, int max, boolean notifyNow) {
        mListener = listener;
        TwoWaysRangeSeekBar seekBar = bar.getSeekBar();
        seekBar.setMax(max);
        seekBar.setProgress(progress);
        seekBar.setOnRangeSeekBarChangeListener(this);
        if (notifyNow) {
            listener.stopUpdate(progress, false);
        }
    }

    @Override
    public void onStartTrackingTouch(TwoWaysRangeSeekBar bar, int progress) {
    }

    @Override
    public void onStopTrackingTouch(TwoWaysRangeSeekBar bar, int progress) {
        mListener.stopUpdate(progress, true);
    }

    @Override
    public void onValueChanged(TwoWaysRangeSeekBar bar, int progress, boolean fromUser) {
        if (fromUser) {
            mListener.update(progress);
        }
    }
}
