package cn.garrilix.motu.collage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.editor.Logger;
import app.editor.ClickThrottle;

/**
 * Text view that shows an animated border background when it is tapped or gains focus.
 */
@SuppressLint("AppCompatCustomView")
public class BorderEditText extends TextView {

    public AnimationDrawable borderDrawable;
    public boolean borderShown = false;

    public BorderClickListener listener;

    /**
     * Swallows the first focus change. A click clears this flag.
     */
    public boolean skipNextFocus = true;

    public interface BorderClickListener {
        void onBorderEditTextClick(BorderEditText v);
    }

    public BorderEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The background set in the layout must be an AnimationDrawable or null. Any other type
        // throws ClassCastException here.
        this.borderDrawable = (AnimationDrawable) this.getBackground();
        initListeners();
        this.setFocusable(false);
    }

    public BorderEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderEditText(Context context) {
        this(context, null);
    }

    @Override
    public void clearFocus() {
        super.clearFocus();
        removeBorder();
    }

    public final void initListeners() {
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.debug("test", "onFocusChange");
                // A true result from ClickThrottle.tryAcquire drops this event.
                if (ClickThrottle.tryAcquire()) return;
                if (skipNextFocus) {
                    skipNextFocus = false;
                    return;
                }

                if (hasFocus && !isBorderShown()) {
                    if(listener != null) listener.onBorderEditTextClick(((BorderEditText) v));
                    showBorder();
                }
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("test", "onClick");
                if (ClickThrottle.tryAcquire()) return;
                skipNextFocus = false;
                if(listener != null) listener.onBorderEditTextClick(((BorderEditText) v));
                showBorder();
            }
        });
    }


    /**
     * Only the background is removed. borderDrawable is kept so that showBorder can put it back.
     */
    public void removeBorder() {
        this.setBackgroundDrawable(null);
        borderShown = false;
    }

    public boolean isBorderShown() {
        return borderShown;
    }

    public void showBorder() {
        if(borderDrawable == null) return;
        // The drawable is reattached only after removeBorder. Either way the animation restarts
        // from frame 0.
        if (this.getBackground() == null) {
            borderDrawable.selectDrawable(0);
            this.setBackgroundDrawable(borderDrawable);
        } else borderDrawable.selectDrawable(0);
        borderDrawable.stop();
        borderDrawable.start();
        borderShown = true;
    }

    public void setOnBorderEditTextClickListener(BorderClickListener l) {
        this.listener = l;
    }

    /**
     * Affects only the next showBorder when no background is attached, because the current
     * background is left as it is.
     */
    public void setmBackgroundDrawable(AnimationDrawable drawable) {
        borderDrawable = drawable;
    }
}
