/*
 * An ImageView clipped to a rectangle with rounded top corners and square bottom corners. The
 * radius comes from a styled attribute in pixels, or defaults to 8 dp. onDraw clips the canvas to
 * that shape before the image is drawn.
 */
package cn.garrilix.motu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.editor.StyleableIds;

public class HalfRoundImageView extends ImageView {
    public float radius = 8;
    /**
     * Replaced in initAttrs once the radius is known in pixels; this first copy holds the raw
     * value 8.
     */
    public float radii[] = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};

    public HalfRoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HalfRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
    }

    public final void initAttrs(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.halfRoundImageView);
            // From XML the value is already pixels. If the attribute is absent, 8 is treated
            // as dp, like the code-created path.
            radius = typedArray.getDimension(0, radius * getResources().getDisplayMetrics().density);
            typedArray.recycle();
        } else {
            float density = getResources().getDisplayMetrics().density;
            // Example: at density 3 the default 8 becomes 24 px.
            radius *= density;
        }
        // Only the top two corners are rounded.
        radii = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A new Path and RectF are built on each draw so the clip follows the current size.
        Path path = new Path();
        int w = getWidth();
        int h = getHeight();
        RectF rect1 = new RectF(0, 0, w, h);
        // The radii array holds x,y pairs in the order top-left, top-right, bottom-right,
        // bottom-left.
        path.addRoundRect(rect1, radii, Path.Direction.CW);
        // The clip is applied before super.onDraw so the image is drawn inside the shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
