package cn.garrilix.motu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selfie.beautycam.camera.makeup.R;

/**
 * Image view that darkens itself while pressed and carries the picked mark while activated.
 */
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
        // A press change alone does not redraw, so the overlay would not appear or clear without
        // this.
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isPressed()) {
            // Drawn after super so it covers the image; alpha 0x33 is about 20%.
            canvas.drawColor(0x33000000);
        }

        if (isActivated()) {
            Drawable mark = getResources().getDrawable(R.drawable.picked_photo_mark);
            mark.setBounds(0, 0, getWidth(), getHeight());
            mark.draw(canvas);
        }

    }
}
