package cn.fenlavo.motu.effectlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import app.editor.AntiAliasPaint;
import app.editor.EffectPicker;
import app.editor.LayoutController2;
import app.imagelayer.ImageLayer;

/**
 * Base for the tools that add pictures over the image (frames, watermarks, stickers). A picked
 * picture becomes a layer; OK draws the layers into the image. mImageList holds the layers that
 * mergeImages draws, in order; mFrame is the frame layer of a frame tool.
 */
public abstract class AddingEffect extends Effect implements EffectPicker.OnAddingListener {
    public Context mContext;
    public int mToastID;
    public RelativeLayout mRelativeLayout;
    public List<ImageLayer> mImageList = new ArrayList<ImageLayer>();
    public ImageLayer mFrame;

    public AddingEffect(LayoutController2 layoutController) {
        super(layoutController);
        mContext = layoutController.getActivity();
        mRelativeLayout = layoutController.getEffectState().getContentLayout();
    }

    @Override
    public void perform() {
        mImageList.clear();
    }

    /**
     * A picked picture is added as a sticker.
     */
    @Override
    public ImageLayer onAdding(Bitmap bitmap, Object tag) {
        return getScreenControl().addAccessory(bitmap);
    }

    public void initViews() {
    }

    public void next() {
    }

    public void back() {
    }

    /**
     * Takes the added layers (all but the ground image) off the screen and forgets them.
     */
    public void clear() {
        for (ImageLayer layer : mImageList) {
            if (layer != getGroundImage() && layer.getImageView() != null) {
                mRelativeLayout.removeView(layer.getImageView());
            }
        }
        mImageList.clear();
    }

    /**
     * Maps screen positions into the merged picture; by default the ground image's pixels.
     */
    public Matrix getInvertMatrix() {
        Matrix inverse = new Matrix();
        getGroundImage().getMatrix().invert(inverse);
        return inverse;
    }

    /**
     * Draws the layers of mImageList into canvas, each where it is on screen.
     */
    public void mergeImages(Canvas canvas) {
        Paint paint = new AntiAliasPaint();
        Matrix inverse = getInvertMatrix();
        for (ImageLayer layer : mImageList) {
            Matrix matrix = new Matrix(layer.getMatrix());
            matrix.postConcat(inverse);
            paint.setAlpha(layer.getAlpha());
            canvas.drawBitmap(layer.getBitmap(), matrix, paint);
        }
    }

    /**
     * Draws the visible stickers into a copy of the image, which becomes the image. Without
     * stickers nothing changes and false is returned.
     */
    @Override
    public boolean onOk() {
        List<ImageLayer> accessories = getScreenControl().getAccessories();
        if (accessories.isEmpty()) {
            return false;
        }
        Bitmap result = getGroundImage().getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new AntiAliasPaint();
        Matrix inverse = getInvertMatrix();
        for (ImageLayer layer : accessories) {
            if (layer.getImageView() == null || layer.getImageView().getVisibility() != View.VISIBLE) {
                continue;
            }
            Matrix matrix = new Matrix(layer.getMatrix());
            matrix.postConcat(inverse);
            paint.setAlpha(layer.getAlpha());
            canvas.drawBitmap(layer.getBitmap(), matrix, paint);
        }
        getGroundImage().setBitmap(result);
        return true;
    }

    @Override
    public boolean onCancel() {
        clear();
        return true;
    }
}
