package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The magnifier of the brush tools: while a finger paints, a square in a top corner of the screen
 * shows the picture around the finger twice as large, with the brush circle on it. It moves to
 * the other top corner when the finger comes near it.
 */
public class ViewportRenderer {

    private static final int SIZE_DP = 100;

    private final ScreenControl screen;
    private final ImageView view;
    private final int size;
    private boolean enabled = true;
    private boolean drawContent = true;
    private boolean drawBrush = true;
    private int brushRadius = 10;
    private BrushView2 brushView;

    public ViewportRenderer(Context context, ScreenControl screen) {
        this.screen = screen;
        this.view = new ImageView(context);
        this.size = (int) (SIZE_DP * context.getResources().getDisplayMetrics().density);
        view.setVisibility(View.GONE);
    }

    /**
     * A magnifier over the given display view.
     */
    public ViewportRenderer(View displayView, ScreenControl screen) {
        this(displayView.getContext(), screen);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDrawContent(boolean drawContent) {
        this.drawContent = drawContent;
    }

    public void setDrawBrush(boolean drawBrush) {
        this.drawBrush = drawBrush;
    }

    public void setBrushView(BrushView2 brushView) {
        this.brushView = brushView;
    }

    /**
     * The brush radius in view pixels.
     */
    public void setBrushRadius(int radius) {
        this.brushRadius = radius;
    }

    /**
     * The same as setBrushRadius, under the name the stroke renderers use.
     */
    public void setBrushSize(int size) {
        setBrushRadius(size);
    }

    /**
     * Shows the picture around the bitmap point (x, y); matrix maps the bitmap into the view and
     * screenPoint is the finger on the view.
     */
    public void showAt(int x, int y, Matrix matrix, Vec2 screenPoint) {
        Bitmap source = screen.getCurrentBitmap();
        if (!enabled || source == null) {
            return;
        }
        float scale = matrix == null ? 1f : matrix.mapRadius(1f);
        int half = Math.max(1, (int) (size / 4 / Math.max(scale, 1e-3f)));
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.BLACK);
        if (drawContent) {
            canvas.drawBitmap(source, new Rect(x - half, y - half, x + half, y + half), new Rect(0, 0, size, size), null);
        }
        if (drawBrush) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(2);
            canvas.drawCircle(size / 2f, size / 2f, brushRadius * 2, paint);
        }
        view.setImageBitmap(out);
        attach(screenPoint != null && screenPoint.x < size * 1.5f && screenPoint.y < size * 1.5f);
    }

    /**
     * The same as showAt, under the name the stroke renderers use.
     */
    public void onTouch(int x, int y, Matrix matrix, Vec2 screenPoint) {
        showAt(x, y, matrix, screenPoint);
    }

    public void dismiss() {
        view.setVisibility(View.GONE);
    }

    /**
     * The same as dismiss, under the name the stroke renderers use.
     */
    public void onTouchUp() {
        dismiss();
    }

    private void attach(boolean right) {
        ViewGroup parent = screen.getOverlayContainer();
        if (view.getParent() == null && parent != null) {
            parent.addView(view, new FrameLayout.LayoutParams(size, size));
        }
        view.setX(right && parent != null ? parent.getWidth() - size : 0);
        view.setY(0);
        view.setVisibility(View.VISIBLE);
    }
}
