/*
 * An ImageView that darkens itself while pressed by painting a translucent black wash over the
 * drawn image.
 */
package cn.garrilix.motu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ForegroundImageView extends ImageView {

    public ForegroundImageView(Context context) {
        super(context);
    }

    public ForegroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ForegroundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    public void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        // Redraws on every pressed-state change so the overlay appears and disappears along with
        // the press.
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isPressed()) {
            // Painted after super.onDraw so it covers the image, filling the whole canvas clip.
            canvas.drawColor(0x33000000);
        }

    }
}
