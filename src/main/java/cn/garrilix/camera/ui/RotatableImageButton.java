/*
 * Draws an ImageButton's current bitmap turned by a quarter-turn count in `direction`, the same
 * encoding as RotatableButton, and centers it inside the turned box. For odd directions it
 * measures with width and height swapped; setDirection() requests layout on a parity change and
 * redraws in every case. Drawables that are not bitmaps draw nothing in onDraw().
 */
package cn.garrilix.camera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import app.editor.StyleableIds;

public class RotatableImageButton extends ImageButton {
    public int direction;
    public Paint paint;

    public RotatableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.rotatableView);
        // Default 4 draws unrotated and measures unswapped.
        direction = a.getInt(0, 4);
        a.recycle();
        paint = new Paint();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        // getCurrent() selects the drawable for the current state, for example the pressed image
        // of a state list.
        Drawable drawable = getDrawable().getCurrent();
        canvas.save();
        switch (direction) {
          case 1:
            canvas.translate(getWidth(), 0);
            canvas.rotate(90);
            break;
          case 3:
            canvas.translate(0, getHeight());
            canvas.rotate(-90);
            break;
          case 2:
            canvas.translate(getWidth(), getHeight());
            canvas.rotate(180);
            break;
          default:
          case 0:
            break;
        }
        // Only bitmap drawables are drawn; any other current drawable leaves the content empty.
        if (drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) drawable).getBitmap();
            float x, y;
            if ((direction % 2) == 1) {
                // After an odd turn the axes are swapped, so x centers against the height; a
                // 60x120 view with a 40x40 bitmap gives x = 40, y = 10.
                x = (getHeight() - b.getWidth()) / 2;
                y = (getWidth() - b.getHeight()) / 2;
            } else {
                x = (getWidth() - b.getWidth()) / 2;
                y = (getHeight() - b.getHeight()) / 2;
            }
            canvas.drawBitmap(b, x, y, paint);
        }
        canvas.restore();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if ((direction % 2) == 1) {
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    public void setDirection(int direction) {
        if ((this.direction % 2) != (direction % 2)) {
            this.direction = direction;
            requestLayout();
        } else {
            this.direction = direction;
        }
        // Redraws even without a relayout so a 0 to 2 change still shows.
        invalidate();
    }
}
