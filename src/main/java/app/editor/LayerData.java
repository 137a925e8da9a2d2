package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import cn.garrilix.motu.template.CollageTemplate;

import java.util.ArrayList;

/**
 * The layout of one collage template for a number of pictures: its size and the slot of each
 * picture. Built in template pixels; init scales it to the render area, after which width,
 * height and the slots are in view pixels. Each slot keeps the user's move (offset), zoom
 * (angles, a scale factor starting at 1) and rotation of its picture around the pivot.
 */
public class LayerData {
    public CollageTemplate template;
    public int templateWidth;
    public int templateHeight;
    public Rect[] slots;
    public int width;
    public int height;
    public int[] left;
    public int[] top;
    public Vec2[] size;
    public float[] offsetX;
    public float[] offsetY;
    public float[] pivotX;
    public float[] pivotY;
    public float[] angles;
    public float[] rotations;
    /** Asset of a picture laid over the whole collage; none for these templates. */
    public String assetPath;
    public Bitmap[] bitmaps;

    public LayerData(CollageTemplate template, int layoutId) {
        this.template = template;
        templateWidth = template.getLayerWidth(layoutId);
        templateHeight = template.getLayerHeight(layoutId);
        ArrayList<ImageSource> layers = template.getImageLayers();
        slots = new Rect[layers.size()];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = layers.get(i).rect;
        }
        width = templateWidth;
        height = templateHeight;
    }

    /**
     * The factor that fits the template into the given render area.
     */
    public float getScaleRatio(int renderWidth, int renderHeight) {
        return Math.min(1f * renderWidth / templateWidth, 1f * renderHeight / templateHeight);
    }

    public void init(Context context, int renderWidth, int renderHeight) {
        float scale = getScaleRatio(renderWidth, renderHeight);
        width = (int) (templateWidth * scale);
        height = (int) (templateHeight * scale);
        int count = slots.length;
        left = new int[count];
        top = new int[count];
        size = new Vec2[count];
        offsetX = new float[count];
        offsetY = new float[count];
        pivotX = new float[count];
        pivotY = new float[count];
        angles = new float[count];
        rotations = new float[count];
        for (int i = 0; i < count; i++) {
            left[i] = (int) (slots[i].left * scale);
            top[i] = (int) (slots[i].top * scale);
            size[i] = new Vec2((int) (slots[i].right * scale) - left[i], (int) (slots[i].bottom * scale) - top[i]);
            invalidateLayer(i);
        }
    }

    /**
     * Drops the user's move, zoom and rotation of a slot: its picture fills the slot again.
     */
    public void invalidateLayer(int index) {
        offsetX[index] = 0;
        offsetY[index] = 0;
        pivotX[index] = left[index] + size[index].x / 2;
        pivotY[index] = top[index] + size[index].y / 2;
        angles[index] = 1f;
        rotations[index] = 0f;
    }

    public BorderImageView createImageView(Context context, int index) {
        BorderImageView view = new BorderImageView(context, null);
        view.boxWidth = (int) size[index].x;
        view.boxHeight = (int) size[index].y;
        return view;
    }

    public boolean hasOverlayLayers() {
        return assetPath != null && assetPath.length() > 0;
    }

    public void setBitmaps(Bitmap[] bitmaps) {
        this.bitmaps = bitmaps;
    }

    public void refreshBitmap(Bitmap[] bitmaps, int index) {
        if (this.bitmaps != null && index >= 0 && index < this.bitmaps.length) {
            this.bitmaps[index] = bitmaps[index];
        }
    }

    /**
     * The picture as it goes into slot index; these templates take it unchanged.
     */
    public Bitmap processBitmap(Context context, Bitmap bitmap, int index) {
        return bitmap;
    }

    public Bitmap createBackground(Context context) {
        PatternBackground fill = template.getFillLayer();
        return fill == null ? null : fill.getPatternBitmap(context, width, height);
    }

    public int getBackgroundColor(Context context) {
        PatternBackground fill = template.getFillLayer();
        return fill == null ? Color.WHITE : fill.getColor();
    }

    public ArrayList<StickerItem3> getPictureItems() {
        return template.getDecorationLayers();
    }

    public ArrayList<TextElement> getTextItems() {
        return template.getTextLayers();
    }

    public void rotateLayer(int index, double degrees) {
        rotations[index] += (float) degrees;
    }

    public void scaleLayer(int index, float factor) {
        angles[index] *= factor;
    }

    public void release() {
        bitmaps = null;
    }
}
