package com.teldato.resstore.ui.details;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The detail page's download button. State 0 is "not downloaded", 1 "downloading" (the button
 * fills from the left with the progress and shows it as a percentage) and 3 "downloaded".
 */
public class DownloadProgressButton extends AppCompatTextView {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_FINISH = 3;

    public int state = STATE_NORMAL;
    public int progress;
    public final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DownloadProgressButton(Context context) {
        this(context, null);
    }

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPaint.setColor(Color.argb(0x66, 0xff, 0xff, 0xff));
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public void setCurrentText(CharSequence text) {
        setText(text);
    }

    /**
     * Shows text followed by the progress in percent, e.g. "" and 25 give "25%".
     */
    public void setProgressText(String text, int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        setText(text + this.progress + "%");
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (state == STATE_DOWNLOADING) {
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), progressPaint);
        }
        super.onDraw(canvas);
    }
}
