/*
 * Small drawing helpers: index data for a two-triangle quad, conversion of short arrays to direct
 * buffers for GL, and a watermark drawn into the lower-left corner of a Canvas, which
 * drawWatermarkIfEnabled gates on MotionSticker's debug flag.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import cn.garrilix.lib.utils.DisplayUtils;

public class GlDrawUtil
{
    /**
     * Triangles 0-1-2 and 1-2-3 cover a four-vertex quad whose vertices are in strip order.
     */
    public static short[] QUAD_INDICES = {0, 1, 2, 1, 2, 3};

    static {
        toShortBuffer( QUAD_INDICES);
    }

    // 在画布左下角绘制水印，宽度为画布短边的0.32倍
    public static void drawWatermark(Context context, Canvas canvas)
    {
        Bitmap watermarkBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.watermark);
        if ((watermarkBitmap != null) && (!watermarkBitmap.isRecycled())) {
            int padding = DisplayUtils.dpToPx(8);
            int canvasWidth = canvas.getWidth();
            int canvasHeight = canvas.getHeight();
            // Example: a 1080×1920 canvas gives 1080×0.32 = 345.6, truncated to 345; a 200×100
            // watermark then gets a height of 345×100/200 = 172.
            int targetSize = (int)(Math.min(canvasWidth, canvasHeight) * 0.32F);
            int bitmapWidth = watermarkBitmap.getWidth();
            // Guards the division below against a zero-width bitmap.
            if (bitmapWidth == 0) {
                bitmapWidth = 1;
            }
            int bitmapHeight = watermarkBitmap.getHeight();
            int scaledHeight = targetSize * bitmapHeight / bitmapWidth;

            int left = padding;
            int right = padding + targetSize;
            // The watermark's bottom edge sits 8 dp above the canvas bottom, matching the left
            // padding.
            int top = canvasHeight - DisplayUtils.dpToPx(8) - scaledHeight;
            int bottom = canvasHeight - DisplayUtils.dpToPx(8);
            Rect destRect = new Rect(left, top, right, bottom);

            canvas.drawBitmap(watermarkBitmap, null, destRect, null);
        }
    }

    public static ShortBuffer toShortBuffer(short[] array)
    {
        // Two bytes per short in native byte order; the position is reset so that reads start at
        // index 0.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(array.length * 2);
        byteBuffer.order(ByteOrder.nativeOrder());
        ShortBuffer shortBuffer = byteBuffer.asShortBuffer();
        shortBuffer.put(array);
        shortBuffer.position(0);
        return shortBuffer;
    }

    // 绘制水印（如果适用）
    public static void drawWatermarkIfEnabled(Context context, Canvas canvas)
    {
        if (!MotionSticker.getInstance().isDebug()) {
            return;
        }
        drawWatermark(context, canvas);
    }
}
