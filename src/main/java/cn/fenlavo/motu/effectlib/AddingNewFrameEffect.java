/*
 * Places a decorative frame layer over the ground image and, on OK, flattens both into one bitmap
 * that replaces the ground image. onAdding takes one of two routes: a ready bitmap goes through
 * addLaceFrame, while DynamicFrameParams go through addNormalFrame, which builds the frame with
 * CollageDrawer from border pieces sized to the ground image. Both routes either reuse the current
 * ImageLayer when the new bitmap has the same size or build a new one, then rescale and recenter
 * the ground image relative to the frame. mBitmap and mFrame are shared by these steps, and
 * clear() recycles the frame bitmap and drops the layer so the next add starts fresh.
 */
package cn.fenlavo.motu.effectlib;

import com.selfie.beautycam.camera.makeup.R;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.io.File;

import app.editor.CollageDrawer;
import app.editor.EffectPicker;
import app.editor.FileUtils2;
import app.editor.FrameImageSet;
import app.editor.LayoutController2;
import app.editor.ToastUtils;

import app.imagelayer.ImageLayer;

public class AddingNewFrameEffect extends AddingEffect {

    private final float WIDTH = 600.0f;
    private final float HEIGHT = 600.0f;

    /**
     * Rebuilt on every perform and updateView call and used to select and apply a list position.
     */
    private EffectPicker mAction;
    /**
     * Bitmap of the frame about to be shown; getMatrix sizes the layer from it, so it must be set
     * before any new ImageLayer is built.
     */
    private Bitmap mBitmap = null;
    private Matrix mMatrix = null;
    /**
     * Menu type from perform(String, int); perform() and updateView set it back to null.
     */
    private String mMaterialTypeReport;

    public AddingNewFrameEffect(LayoutController2 controller) {
        super(controller);
        mToastID = 0;
    }

    private ImageLayer addLaceFrame() {
        if (mFrame == null) {
            mMatrix = getMatrix();
            mFrame = new ImageLayer(mContext, mBitmap, mMatrix, getScreenControl());
            mRelativeLayout.addView(mFrame.getImageView());
            // The ground image is scaled to cover the frame first and centered second, because
            // centering measures the ground image's displayed size after scaling.
            modifyImageRelativeScale();
            modifyImageRelativePosition();
            mImageList.add(getGroundImage());
            mImageList.add(mFrame);
        } else {
            // Same-size bitmap: it is swapped into the existing layer and the old one is recycled,
            // except when both are the same object, which would recycle the bitmap now on screen.
            if (mFrame.getBitmap().getHeight() == mBitmap.getHeight()
                    && mFrame.getBitmap().getWidth() == mBitmap.getWidth()) {
                // add frame to ground image.
                Bitmap frameBitmap = mFrame.getBitmap();
                mFrame.setBitmap(mBitmap);
                if (frameBitmap != mBitmap) {
                    frameBitmap.recycle();
                }
                modifyImageRelativeScale();
                modifyImageRelativePosition();
            } else {
                // in this illegale case, we have to delete the previous one
                // frame. and setup a new one to replace it.
                clear();
                mMatrix = getMatrix();
                mFrame = new ImageLayer(mContext, mBitmap, mMatrix, getScreenControl());
                mRelativeLayout.addView(mFrame.getImageView());
                modifyImageRelativeScale();
                modifyImageRelativePosition();
                mImageList.add(getGroundImage());
                mImageList.add(mFrame);
            }
        }
        return mFrame;
    }

    private ImageLayer addNormalFrame(DynamicFrameParams model) {
        Bitmap bitmap;
        FrameImageSet imageSet;
        // Downloaded frames live in outputString as an unzipped folder; the zip at inputString is
        // extracted only when the folder or its config entry is missing. path + "config" names a
        // file inside the folder only when outputString ends with a separator.
        if (model.isDownlaod) {
            String path = model.outputString;
            String zipFile = model.inputString;
            File file = new File(path);
            if (!file.exists() || !new File(path + "config").exists()) {
                if (!file.exists()) {
                    file.mkdirs();
                }
                try {
                    FileUtils2.unzip(zipFile, path);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    // Extraction failure ends here with null, which onAdding hands back to its
                    // caller.
                    return null;
                }
            }
            imageSet = new FrameImageSet(mContext, model.outputString, false);
            try {
                String temp = model.outputString;
                while (temp.endsWith("/")) {
                    temp = temp.substring(0, temp.length() - 1);
                }
                temp = temp.substring(temp.lastIndexOf("/") + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Bundled frames are read from a path under frame_n_img named after fileName.
            imageSet = new FrameImageSet(mContext, "frame_n_img/" + model.fileName + "/", true);
        }
        int defaultWidth = getGroundImage().getBitmap().getWidth();
        int defaultHeight = getGroundImage().getBitmap().getHeight();
        // border sizes are given for a 600 x 600 image
        int thisAreaHeight = (int) (imageSet.topWidth * ((float) defaultHeight / 600.0f));
        int thisAreaWidth = (int) (imageSet.leftWidth * ((float) defaultWidth / 600.0f));
        int[] scaleSet;
        // This choice is kept only when topWidth equals leftWidth, where both entries take the
        // larger value; otherwise the next branch replaces it with {width, height}, which is {40,
        // 45} in the example.
        if (thisAreaHeight > thisAreaWidth) {
            scaleSet = new int[] {
                    thisAreaHeight, thisAreaHeight
            };
        } else {
            scaleSet = new int[] {
                    thisAreaWidth, thisAreaWidth
            };
        }
        if (imageSet.topWidth == imageSet.leftWidth) {
            scaleSet = new int[] {
                    scaleSet[0], scaleSet[0]
            };
        } else {
            scaleSet = new int[] {
                    thisAreaWidth, thisAreaHeight
            };
        }
        // Ratios of scaled to reference border width, 45 / 30 = 1.5 vertically and 40 / 20 = 2.0
        // horizontally in the example; they set how far the ground image is shrunk inside the
        // border below.
        double verticalScaleRatio = (double) scaleSet[1] / (double) imageSet.topWidth;
        double horizontalScaleRatio = (double) scaleSet[0] / (double) imageSet.leftWidth;

        // The collage is requested at the ground image's pixel size.
        bitmap = CollageDrawer.createCollage(imageSet, scaleSet, defaultWidth, defaultHeight);

        // Stored before getMatrix runs below, since getMatrix measures mBitmap.
        mBitmap = bitmap;

        // Reset before the border shrink below, which post-multiplies whatever matrix the ground
        // image holds.
        getGroundImage().reset();

        // Text mode stays on while a frame is previewed; onOk and onCancel turn it off.
        getScreenControl().setTextMode(true);

        if (mFrame == null) {
            mMatrix = getMatrix();
            mFrame = new ImageLayer(mContext, bitmap, mMatrix, getScreenControl());
            mRelativeLayout.addView(mFrame.getImageView());
            mImageList.add(getGroundImage());
            mImageList.add(mFrame);
        } else {
            if (mFrame.getBitmap().getHeight() == bitmap.getHeight()
                    && mFrame.getBitmap().getWidth() == bitmap.getWidth()) {
                // add frame to ground image.
                Bitmap frameBitmap = mFrame.getBitmap();
                mFrame.setBitmap(bitmap);
                if (frameBitmap != bitmap) {
                    frameBitmap.recycle();
                }
            } else {
                // in this illegale case, we have to delete the previous one
                // frame. and setup a new one to replace it.
                clear();
                mMatrix = getMatrix();
                mFrame = new ImageLayer(mContext, bitmap, mMatrix, getScreenControl());
                mRelativeLayout.addView(mFrame.getImageView());
                mImageList.add(getGroundImage());
                mImageList.add(mFrame);
            }
        }

        // Passes the outer-minus-inner border widths in reference units together with the ratios
        // from above; unlike addLaceFrame, no cover scaling runs here, only this shrink and the
        // centering.
        modifyImageRelativeScale(imageSet.leftWidth - imageSet.leftWidthInner, imageSet.topWidth
                - imageSet.topWidthInner, verticalScaleRatio, horizontalScaleRatio);
        modifyImageRelativePosition();

        return mFrame;
    }

    public void bringFrameToFront() {
        mFrame.getImageView().bringToFront();
    }

    @Override
    public void clear() {
        super.clear();
        if (mFrame != null) {
            mFrame.getBitmap().recycle();
            mFrame = null;
        }
    }

    /**
     * dx and dy hold the offsets written by the latest getMatrix call.
     */
    public double dx;
    public double dy;
    public double scale;

    @Override
    public Matrix getInvertMatrix() {
        // Maps screen points back into frame bitmap coordinates; if the frame matrix cannot be
        // inverted, Matrix.invert leaves inv as the identity.
        Matrix inv = new Matrix();
        mFrame.getMatrix().invert(inv);
        return inv;
    }

    public Matrix getMatrix() {
        Rect rect = getScreenControl().getMainOverlay().getBounds();
        int ww = rect.width();
        int hh = rect.height();
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();
        Matrix m = new Matrix();

        // fit the bitmap into the screen and center it
        double scaleX = (double) ww * 1.0 / (double) w;
        double scaleY = (double) hh * 1.0 / (double) h;
        // The smaller ratio makes the whole bitmap fit: a 600 x 600 bitmap in a 1080 x 1500
        // overlay gets min(1.8, 2.5) = 1.8, dx = 0 and dy = (1500 - 1080) / 2 = 210.
        double scale = scaleX < scaleY ? scaleX : scaleY;
        dx = (ww - w * scale) / 2;
        dy = (hh - h * scale) / 2;

        // Scale comes before translation, so dx and dy are in screen pixels.
        m.postScale((float) scale, (float) scale);
        m.postTranslate((float) (dx), (float) (dy));

        return m;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ImageLayer onAdding(Bitmap bitmap, Object customParam) {
        // A bitmap argument wins over customParam; with neither, nothing is added and null is
        // returned.
        getScreenControl().setTextMode(true);
        if (bitmap != null) {
            mBitmap = bitmap;
            return addLaceFrame();
        } else if (customParam != null) {
            return addNormalFrame((DynamicFrameParams) customParam);
        } else {
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCancel() {
        // Cancel drops the previewed frame without touching the ground bitmap.
        getScreenControl().setTextMode(false);
        this.clear();
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOk() {
        try {
            getScreenControl().setTextMode(false);
            if (mFrame != null) {
                // The merged bitmap takes the frame layer's image size, and mergeImages draws the
                // layers into it.
                Bitmap result = Bitmap.createBitmap(mFrame.imageWidth, mFrame.imageHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                mergeImages(canvas);

                Bitmap origin = getGroundImage().getBitmap();
                getGroundImage().setBitmap(result);
                // The old ground bitmap is recycled only after the new one is set, and not at all
                // when it is the same object.
                if (origin != result) {
                    origin.recycle();
                }
                this.clear();
                // The gesture listener is told to update because the ground bitmap was just
                // replaced.
                if (mShouldDetectFace) {
                    getScreenControl().getGestureListener().setNeedUpdate(true);
                }
                return true;
            }

            // Reached only when no frame is shown; an exception or OutOfMemoryError also ends in
            // false, but without the toast.
            ToastUtils.showLongToastRes(R.string.frame_add_failed);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public void perform() {
        super.perform();
        mMaterialTypeReport = null;
        mAction = new EffectPicker(AddingEffectType.Frame, this, getLayoutController());
    }

    @Override
    public void updateView(String resID, int materiaID) {
        super.updateView(resID, materiaID);
        mMaterialTypeReport = null;
        mAction = new EffectPicker(AddingEffectType.Frame, this, getLayoutController());
        int pos = mAction.findPosition(materiaID);
        // Only a position above 0 is selected and applied; 0 or less leaves the list as built.
        if (pos > 0) {
            mAction.getAdapter().setSelectedIndex(pos);
            mAction.applyEffect(pos);
            getLayoutController().getEffectList().setSelection(pos);
        }
    }

    @Override
    public void perform(String menuResType, int frameResId) {
        // Both superclass perform variants run before the picker is built.
        super.perform();
        super.perform(menuResType, frameResId);
        mMaterialTypeReport = menuResType;
        mAction = new EffectPicker(AddingEffectType.Frame, this, getLayoutController());
        int pos = mAction.findPosition(frameResId);
        if (pos > 0) {
            mAction.getAdapter().setSelectedIndex(pos);
            mAction.applyEffect(pos);
            getLayoutController().getEffectList().setSelection(pos);
        }
    }

    // Scales the ground image uniformly so that it matches the frame.
    private void modifyImageRelativeScale() {
        Matrix viewM = getGroundImage().getMatrix();
        float[] groundMatrixValues = new float[9];
        float[] frameMatrixValues = new float[9];
        viewM.getValues(groundMatrixValues);
        mFrame.getMatrix().getValues(frameMatrixValues);

        // Displayed size is the image size times the matrix scale; the perspective term is 1 for
        // an affine matrix.
        float groundImageHeight = getGroundImage().imageHeight * groundMatrixValues[Matrix.MPERSP_2]
                * groundMatrixValues[Matrix.MSCALE_Y];
        float groundImageWidth = getGroundImage().imageWidth * groundMatrixValues[Matrix.MPERSP_2]
                * groundMatrixValues[Matrix.MSCALE_X];

        float frameHeight = mFrame.imageHeight * frameMatrixValues[Matrix.MPERSP_2]
                * frameMatrixValues[Matrix.MSCALE_Y];
        float frameWidth = mFrame.imageWidth * frameMatrixValues[Matrix.MPERSP_2]
                * frameMatrixValues[Matrix.MSCALE_X];

        float groundProportion = groundImageHeight / groundImageWidth;
        float frameProportion = frameHeight / frameWidth;
        float scale;
        // Picks the larger of the width and height ratios, so the ground image covers the frame in
        // both directions. Example: ground shown at 500 x 250 and frame at 600 x 600 give
        // proportions 0.5 and 1.0; 1.0 / 0.5 = 2 > 1, so scale = 600 / 250 = 2.4 and the ground
        // becomes 1200 x 600.
        if (1.0 >= frameProportion / groundProportion) {
            scale = frameWidth / groundImageWidth;
        } else {
            scale = frameHeight / groundImageHeight;
        }

        getGroundImage().getMatrix().postScale(scale, scale);
        getGroundImage().refreshMatrix();
    }

    // Shrinks the ground image so that it fits inside the frame borders.
    private void modifyImageRelativeScale(int width, int height, double verticalScale,
            double horizontalScale) {
        int w = getGroundImage().getBitmap().getWidth();
        int h = getGroundImage().getBitmap().getHeight();
        // Removes twice the scaled border depth, minus one pixel, from each dimension; a depth of
        // 10 with ratio 1.5 on a 900-pixel-high bitmap gives 1 - (15 * 2 - 1) / 900, about 0.968.
        float scaleYValue = 1.0f - (((int) (height * verticalScale)) * 2.0f - 1) / h;
        float scaleXValue = 1.0f - (((int) (width * horizontalScale)) * 2.0f - 1) / w;
        // A depth of 0 or less gives a factor above 1, such as 1 + 1 / h for 0; the cap keeps the
        // image from growing.
        if (scaleYValue > 1.0f) {
            scaleYValue = 1.0f;
        }
        if (scaleXValue > 1.0f) {
            scaleXValue = 1.0f;
        }
        getGroundImage().getMatrix().postScale(scaleXValue, scaleYValue);
        getGroundImage().refreshMatrix();
    }

    // Centers the ground image on the screen.
    private void modifyImageRelativePosition() {
        Matrix viewM = getGroundImage().getMatrix();
        float[] groundMatrixValues = new float[9];
        float[] frameMatrixValues = new float[9];
        viewM.getValues(groundMatrixValues);
        mFrame.getMatrix().getValues(frameMatrixValues);

        float groundImageHeight = getGroundImage().imageHeight * groundMatrixValues[Matrix.MPERSP_2]
                * groundMatrixValues[Matrix.MSCALE_Y];
        float groundImageWidth = getGroundImage().imageWidth * groundMatrixValues[Matrix.MPERSP_2]
                * groundMatrixValues[Matrix.MSCALE_X];
        Rect rect = getScreenControl().getMainOverlay().getBounds();
        int defaultWidth = rect.width();
        int defaultHeight = rect.height();
        // Indexes 2 and 5 are MTRANS_X and MTRANS_Y; subtracting them makes the post-translate
        // land on the centered offset. Example: an overlay 1080 wide with the ground shown 900
        // wide at x = 30 gives 90 - 30 = 60, moving it to x = 90.
        float leftPadding = (defaultWidth - groundImageWidth) / 2 - groundMatrixValues[2];
        float topPadding = (defaultHeight - groundImageHeight) / 2 - groundMatrixValues[5];
        getGroundImage().getMatrix().postTranslate(leftPadding, topPadding);
        getGroundImage().refreshMatrix();
    }
}
