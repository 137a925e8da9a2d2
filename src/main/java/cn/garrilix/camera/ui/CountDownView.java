/*
 * A countdown overlay that steps from a starting count down to zero, once per second. setCount
 * shows the digit image, restarts the animation and plays the tick sound when those are enabled,
 * and then posts a message that calls setCount with the count minus one after 1000 ms. At zero it
 * hides itself, clears the image and notifies the finish listener. The sound pool exists only
 * while the view is attached to a window. rotiv_countdown is looked up in onFinishInflate, so
 * setCount and setPortrait need inflation to have finished.
 */
package cn.garrilix.camera.ui;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import cn.garrilix.lib.IoUtils;
import cn.garrilix.lib.WeakReferenceHandler;

import com.selfie.beautycam.camera.makeup.R;

import java.io.IOException;

public class CountDownView extends FrameLayout {

    public interface CountDownFinishedListener {
        public void onCountDownFinished();
    }

    public CountDownFinishedListener finishListener;

    /**
     * Entry i is the image for count i + 1, so three entries limit the starting count to 3.
     */
    public static int[] digitDrawables = new int[] {
            R.drawable.img_countdown_one, R.drawable.img_countdown_two, R.drawable.img_countdown_three
    };

    public RotateImageView rotiv_countdown;

    public SoundPool mSoundpool;
    public int sound_countdown;
    public Animation countdownAnim;

    /**
     * Holds the digit currently shown, and 0 once the countdown has finished.
     */
    public volatile int count = 0;
    /**
     * Both flags default to false and are set directly by callers.
     */
    public boolean soundEnabled;
    public boolean animationEnabled;

    public CountDownView(Context context, AttributeSet set) {
        super(context, set);
        countdownAnim = AnimationUtils.loadAnimation(context, R.anim.anim_countdown);
    }

    public class CountDownHandler extends WeakReferenceHandler<CountDownView> {

        public CountDownHandler(CountDownView view) {
            super(view);
        }

        /**
         * A message with what 1 carries the next count in arg1. All other messages are ignored.
         */
        @Override
        public void handleMessage(CountDownView view, Message msg) {
            switch (msg.what) {
                case 1:
                    view.setCount(msg.arg1);
                    break;
                default:
                    break;
            }
        }

    }

    public final void setCount(int newCount) {
        // Only 0 to digitDrawables.length are accepted. Other values are dropped without
        // touching the display or the listener.
        if (newCount < 0 || newCount > digitDrawables.length) {
            return;
        }
        count = newCount;
        if (count == 0) {
            setVisibility(GONE);
            rotiv_countdown.setImageDrawable(null);
            if (finishListener != null) {
                finishListener.onCountDownFinished();
            }
        } else {
            // display the picture according to the index
            int resId = digitDrawables[count - 1];
            rotiv_countdown.setImageResource(resId);
            // play the animation
            if (animationEnabled) {
                // Reset and clear first so each digit replays the animation from its start instead
                // of continuing the previous run.
                countdownAnim.reset();
                rotiv_countdown.clearAnimation();
                rotiv_countdown.startAnimation(countdownAnim);
            }
            // play the accompanying sound
            if (soundEnabled && count <= 3 && mSoundpool != null) {
                mSoundpool.play(sound_countdown, 1, 1, 0, 0, 1);
            }
            // prepare next message
            Message msg = new Message();
            msg.what = 1;
            // Trace: setCount(3) shows three, then two after 1 s and one after 2 s, and after 3 s
            // setCount(0) hides the view and calls the listener.
            msg.arg1 = this.count - 1;
            handler.sendMessageDelayed(msg, 1000);
        }
    }
    public final Handler handler = new CountDownHandler(this);

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        rotiv_countdown = (RotateImageView) findViewById(R.id.rotiv_countdown);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A single stream is enough, since the countdown sound is the only one played. The pool
        // lives while the view is attached.
        mSoundpool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        AssetFileDescriptor afd = null;
        try {
            // The descriptor is closed in finally whether or not load succeeds. SoundPool loads
            // asynchronously, so a play that comes too early may produce no sound.
            afd = getContext().getResources().getAssets().openFd("raw/countdown.ogg");
            sound_countdown = mSoundpool.load(afd, 1);
        }
        catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeSilently(afd);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Nulling the field makes setCount skip the sound until the view is attached again.
        if (mSoundpool != null) {
            mSoundpool.release();
            mSoundpool = null;
        }
        super.onDetachedFromWindow();
    }

    public void setCountDownFinishedListener(CountDownFinishedListener listener) {
        finishListener = listener;
    }

    public void setDirection(int direction) {
        // rotiv_countdown is null before inflation, so the call is skipped then.
        if (rotiv_countdown != null) {
            rotiv_countdown.setRotateDirection(direction);
        }
    }

    public void setPortrait(boolean isPortrait) {
        if (!isPortrait) {
            // Only landscape changes the direction. Portrait leaves the current direction as it
            // is.
            rotiv_countdown.setRotateDirection(3);
        }
    }

}
