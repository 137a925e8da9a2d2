/*
 * A layer that hit-tests touches against a session's source bitmap, masks a rotated input by that
 * bitmap when drawing, and runs a named one-key filter on render. prepareMaterial must run first,
 * because it fills the source and mask bitmaps and the size that handleTouch and drawOverlay read.
 * release recycles the bitmaps it holds and clears the filter name.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextUtils;

import cn.garrilix.lib.filters.OneKeyFilter;

public class ColorKeyLayer implements EffectRenderer {
    public Bitmap sourceBitmap = null;
    public float rotation = 0.0f;
    public Bitmap maskBitmap = null;
    public Bitmap overlayBitmap = null;
    /**
     * Opaque black by default, so under the alpha rule in handleTouch any fully opaque source
     * pixel counts as a hit.
     */
    public int colorKey = Color.parseColor("#FF000000");

    public int width = 0;
    public int height = 0;

    public String filterName = null;

    @Override
    public boolean handleTouch(TouchEvent e, int id, int x, int y) {
        // Subtracts the layer's offset in e.params[id] to get source-bitmap coordinates; an offset
        // of (100, 50) and a touch at (130, 70) read pixel (30, 20). Points outside the bitmap are
        // misses.
        int dx = (int) (x - e.params[id].x);
        int dy = (int) (y - e.params[id].y);
        if (dx < 0 || dy < 0 || dx >= sourceBitmap.getWidth() || dy
                >= sourceBitmap.getHeight())
            return false;
        int color = sourceBitmap.getPixel(dx, dy);
        if (color == colorKey
                || Color.alpha(color)
                == Color.alpha(colorKey))
            return true;
        return false;
    }

    @Override
    public boolean isReady() {
        if (filterName != null && filterName.length() > 0)
            return true;
        else
            return false;
    }

    @Override
    public Bitmap renderBitmap(Context context, Bitmap srcBitmap) {

        if (TextUtils.isEmpty(filterName))
            return srcBitmap;

        // Only a OneKeyFilter result is applied; a null or any other effect type leaves the input
        // returned unchanged.
        Object pFilter = EffectFactory2.loadEffect(filterName, null);

        if (pFilter != null && (pFilter instanceof OneKeyFilter)) {
            return ((OneKeyFilter) pFilter).apply(context, srcBitmap);
        } else {
            return srcBitmap;
        }
    }

    @Override
    public EffectOverlay createOverlay(Context context) {
        return new EffectOverlay(context, sourceBitmap, rotation, maskBitmap,
                overlayBitmap);

    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void prepareMaterial(Context context, ImageSession session,
                                Vec2 param, float viewScale, int id) {
        sourceBitmap = session.getSourceBitmap(context, viewScale);
        maskBitmap = session.getMaskBitmap(context, viewScale);

        width = session.getWidth();
        height = session.getHeight();
    }

    @Override
    public void drawOverlay(Canvas canvas, Bitmap input, Rect src, Rect dst,
                            AntiAliasPaint3 ps, float viewScale) {
        // A new bitmap, scaled to the on-screen size, is built on every call and serves as the
        // alpha mask.
        Bitmap bitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) (width * viewScale), (int) (height * viewScale),
                false);

        Bitmap buffer = Bitmap.createBitmap(input.getWidth(),
                input.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(buffer);

        Matrix m = new Matrix();
        // Rotates about the input's own center, so the buffer keeps the input's size.
        m.setRotate(rotation, input.getWidth() / 2, input.getHeight() / 2);

        c.drawBitmap(input, m, ps);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the rotated input only where the scaled source has alpha, weighted by that
        // alpha, inside the src rectangle.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        c.drawBitmap(bitmap, null, src, p);

        canvas.drawBitmap(buffer, src, dst, ps);
    }

    @Override
    public void release() {
        if (sourceBitmap != null && sourceBitmap.isRecycled() == false) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }

        if (maskBitmap != null && maskBitmap.isRecycled() == false) {
            maskBitmap.recycle();
            maskBitmap = null;
        }

        if (overlayBitmap != null && overlayBitmap.isRecycled() == false) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }

        // With no name, isReady becomes false and renderBitmap returns its input.
        filterName = null;
    }
}
