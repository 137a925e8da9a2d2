package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garrilix.motu.collage.GestureHandler;
import cn.garrilix.motu.template.CollageTemplate;

/**
 * Places a collage layout's pictures: builds the layout of a template, lays out and hit-tests the
 * picture views, computes how each picture fills its slot and draws the pictures on export.
 */
public class LayoutHelper {
    public Context context;

    public LayoutHelper(Context context) {
        this.context = context;
    }

    /**
     * The template's layout for the current number of pictures. The template's layers are read
     * once; later calls reuse them.
     */
    public LayerData createLayoutInfo(Context context, CollageTemplate template) {
        int layoutId = CollageConfig.getInstance().getCollageMode();
        if (template.getImageLayers().isEmpty()) {
            template.loadLayers(context, layoutId);
        }
        return new ClipLayerData(template, layoutId);
    }

    public RelativeLayout.LayoutParams createLayoutParams(int left, int top, Vec2 size) {
        return createLayoutParams(new Vec2(left, top), (int) size.x, (int) size.y);
    }

    public RelativeLayout.LayoutParams createLayoutParams(Vec2 position, int width, int height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = (int) position.x;
        params.topMargin = (int) position.y;
        return params;
    }

    public void setupImageView(BorderImageView view) {
        view.setScaleType(ImageView.ScaleType.MATRIX);
    }

    /**
     * Centre-crops the picture into its slot, then applies the slot's zoom, move and rotation.
     */
    public Matrix computeImageMatrix(int bitmapWidth, int bitmapHeight, LayerData layerData, int index,
                                     BorderImageView[] imageViews) {
        float w = layerData.size[index].x;
        float h = layerData.size[index].y;
        float s = Math.max(w / bitmapWidth, h / bitmapHeight) * layerData.angles[index];
        Matrix m = new Matrix();
        m.setScale(s, s);
        m.postTranslate((w - bitmapWidth * s) / 2 + layerData.offsetX[index],
                (h - bitmapHeight * s) / 2 + layerData.offsetY[index]);
        m.postRotate(layerData.rotations[index], layerData.pivotX[index] - layerData.left[index],
                layerData.pivotY[index] - layerData.top[index]);
        return m;
    }

    /**
     * The topmost slot under the point (content coordinates), or -1.
     */
    public int findPicture(BorderImageView[] imageViews, Vec2 point, Bitmap[] bitmaps, LayerData layerData) {
        for (int i = layerData.left.length - 1; i >= 0; i--) {
            if (point.x >= layerData.left[i] && point.x < layerData.left[i] + layerData.size[i].x
                    && point.y >= layerData.top[i] && point.y < layerData.top[i] + layerData.size[i].y) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Draws each picture view at its slot, scaled by ratio, onto the export canvas.
     */
    public void drawOverlay(float ratio, BorderImageView[] imageViews, Bitmap[] bitmaps, LayerData layerData,
                            Canvas canvas) {
        if (imageViews == null) {
            return;
        }
        for (int i = 0; i < imageViews.length; i++) {
            canvas.save();
            canvas.scale(ratio, ratio);
            canvas.translate(layerData.left[i], layerData.top[i]);
            canvas.clipRect(0, 0, layerData.size[i].x, layerData.size[i].y);
            imageViews[i].draw(canvas);
            canvas.restore();
        }
    }

    public void bindGestureHandler(View contentLayout, GestureHandler gestureHandler) {
        contentLayout.setOnTouchListener(gestureHandler);
    }

    public boolean canSelect() {
        return true;
    }
}
