/*
 * Shows a heart image recolored to any color while keeping its shape. The view always measures to
 * the heart bitmap's own size, and setColor draws a fresh tinted copy into it.
 */
package com.zalratec.motionstickerlib.cameraui.stickercenter;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;


public class HeartImageView extends ImageView {
    public Bitmap heartBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.heart);

    public HeartImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The bitmap's pixel size replaces whatever the parent's measure specs allowed.
        setMeasuredDimension(this.heartBitmap.getWidth(), this.heartBitmap.getHeight());
    }

    public void setColor(int color) {
        setImageBitmap(tint(color));
    }

    public final Bitmap tint(int color) {
        Bitmap bitmap = Bitmap.createBitmap(this.heartBitmap.getWidth(), this.heartBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(this.heartBitmap, 0.0f, 0.0f, paint);
        // SRC_ATOP paints the color only where the heart already has alpha, so pixels outside the
        // shape stay transparent.
        canvas.drawColor(color, PorterDuff.Mode.SRC_ATOP);
        // Detaches the canvas from the bitmap; each call returns a new bitmap.
        canvas.setBitmap(null);
        return bitmap;
    }
}
