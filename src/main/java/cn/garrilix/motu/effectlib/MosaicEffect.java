/*
 * Builds the data that the mosaic brush paints with, starting from the current image with the ink
 * layer drawn on top. chooseBrush starts a MosaicTask on the serial executor, so brush picks are
 * processed one after another. The task's background step works by brush type. Type 8 gets a
 * pixelated copy in mMosaicBitmap and type 11 a blurred one, each handed to the brush. Type 10
 * gets a plain composite in mPaintingBitmap, which becomes the ink canvas base. The main-thread
 * step then installs the brush and the pen width, and each build replaces both bitmap fields.
 */
package cn.garrilix.motu.effectlib;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.WindowManager;

import cn.garrilix.lib.SettingUtil;
import cn.garrilix.lib.filters.GaussianBlur;
import cn.garrilix.motu.model.DrawBrush;
import cn.garrilix.motu.photowonder.MotuProgressDialog;


import app.editor.AntiAliasPaint3;
import app.editor.LayoutController;
import app.editor.ScreenControl;
import android.os.AsyncTask;

public class MosaicEffect extends DrawEffect {

    /**
     * Holds the pixelated or blurred full-image bitmap handed to type 8 and type 11 brushes; it is
     * null after a failed build.
     */
    private Bitmap mMosaicBitmap;
    /**
     * Holds the plain image-plus-ink composite used as the ink canvas base for type 10 brushes.
     */
    private Bitmap mPaintingBitmap;

    public MosaicEffect(LayoutController layoutController) {
        super(layoutController);
        mInitialPenWidth = 25;
        setType(20);
    }

    @Override
    public void setNewStateBack() {
        SettingUtil.setMosaicNewShowed(true);
    }

    @Override
    public void saveBrush(DrawBrush mPenBrush) {
        SettingUtil.setLastMosaic(mPenBrush.getProductId());
    }

    @Override
    public void addCheckPoint() {
        // A stored brush id is mapped to its adapter position; with a negative id, position 1 is
        // used, so the second entry is picked.
        if (defaultBrushId >= 0) {
            defaultBrushPosition = mAdapter.getPositionById(defaultBrushId);
        } else {
            defaultBrushPosition = 1;
        }
        // An empty adapter slot leaves both the selection and the checkpoints untouched.
        if (mAdapter.getBrush(defaultBrushPosition) == null) {
            return;
        }
        // chooseBrush only queues the build task and returns at once, so the checkpoint below
        // records inkCanvas.bitmap before the new brush data exists.
        chooseBrush(mAdapter.getBrush(defaultBrushPosition));
        mAdapter.setSelectedPosition(defaultBrushPosition);
        getLayoutController().getMosaicHelper().addCheckPoint(inkCanvas.bitmap, false);
    }

    @Override
    public void addInkCanvas() {
        inkCanvas = getScreenControl().getBrushView();
    }

    @Override
    public void chooseBrush(DrawBrush brush) {
        if (brush == null) {
            return;
        }
        // A new task is made for each pick, since an AsyncTask instance runs only once. The serial
        // executor keeps quick successive picks from writing to the shared bitmap fields at the
        // same time.
        MosaicTask task = new MosaicTask(brush);
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Override
    public void drawInkCanvas() {
        // Does nothing when either the screen control or the ink canvas is absent.
        ScreenControl control = getScreenControl();
        if (control != null) {
            if (inkCanvas != null) {
                control.mergeInkBitmap(inkCanvas.bitmap);
            }
        }
    }

    /**
     * Builds the brush data off the main thread and applies the brush on it. With the raw
     * AsyncTask type, params and result are plain Objects, and the result is always null.
     */
    public class MosaicTask extends AsyncTask {

        public DrawBrush brush;
        public Dialog pd;

        public MosaicTask(DrawBrush brush) {
            this.brush = brush;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                // A BadTokenException leaves pd null, which onPostExecute checks before
                // dismissing.
                pd = MotuProgressDialog.showLoading(getActivity());
            } catch (WindowManager.BadTokenException e) {
                // window is no longer valid; continue without a dialog
            }
        }

        @Override
        public Object doInBackground(Object[] params) {
            // 马赛克效果
            int type = brush.getBrushType();
            // Brush types other than 8, 10 and 11 build nothing here but are still installed in
            // onPostExecute.
            if (type == 8) {
                updateMosaicBitmap();
                brush.setDataBitmap(mMosaicBitmap);
                if (mMosaicBitmap == null)
                    return null;
            } else if (type == 11) {
                updateMosaicBlurBitmap();
                brush.setDataBitmap(mMosaicBitmap);
                if (mMosaicBitmap == null)
                    return null;
            } else if (type == 10) {
                updatePaintingBitmap();
                if (mPaintingBitmap == null) {
                    return null;
                } else {
                    // For type 10 the composite goes to the ink canvas as its base, not to the
                    // brush.
                    inkCanvas.setmGroundBaseBitmap(mPaintingBitmap);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The dialog is dismissed first, so it closes even when the method returns early
            // below.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
                pd = null;
            }
            // Without a menu layout the brush is not installed, though the built bitmaps stay in
            // their fields.
            if (mMenuLayout == null) {
                return;
            }
            inkCanvas.setPenBrush(brush);
            mMenuLayout.setCurrentBrush(brush);

            // The stored width is scaled by PEN_WIDTH_FACTOR and truncated to int for the canvas.
            // The seek bar shows it offset by 5, so a width of 25 shows as progress 20.
            inkCanvas.setPenWidth((int) (mPenWidth * PEN_WIDTH_FACTOR));
            mMenuLayout.getDegreeBarLayout().getSeekBar().setProgress(mPenWidth - 5);
        }
    }

    /**
     * Both cached bitmaps are recycled before allocating, so only one full-size buffer is kept.
     * Any Exception or OutOfMemoryError is logged and leaves mMosaicBitmap null, so an
     * unpixelated image is never kept.
     */
    private void updateMosaicBitmap() {
        try {
            // Without a ground image the method returns before touching either field, so any
            // earlier bitmaps stay.
            if (getGroundImage() == null || getGroundImage().getBitmap() == null) {
                return;
            }

            if (mMosaicBitmap != null && !mMosaicBitmap.isRecycled()) {
                mMosaicBitmap.recycle();
                mMosaicBitmap = null;
            }

            if (mPaintingBitmap != null && !mPaintingBitmap.isRecycled()) {
                mPaintingBitmap.recycle();
                mPaintingBitmap = null;
            }
            // The bitmap matches the ground image's size and uses ARGB_8888, so each pixel is one
            // packed int for getPixels and setPixels.
            mMosaicBitmap = Bitmap.createBitmap(getGroundImage().getBitmap().getWidth(),
                    getGroundImage().getBitmap().getHeight(), Bitmap.Config.ARGB_8888);
            Canvas mMosaicCanvas = new Canvas(mMosaicBitmap);
            AntiAliasPaint3 mPaint = new AntiAliasPaint3();

            // 把图片画到Bitmap上，再加上BrushView3上的笔刷绘制
            mMosaicCanvas.drawBitmap(getGroundImage().getBitmap(), new Matrix(), mPaint);
            // Both layers are drawn at the origin with an identity matrix, so ink pixels land on
            // the same coordinates as image pixels.
            mMosaicCanvas.drawBitmap(inkCanvas.bitmap, new Matrix(), mPaint);

            int mosaicW = mMosaicBitmap.getWidth();
            int mosaicH = mMosaicBitmap.getHeight();
            // Holds one int per pixel in row-major order; a 1000×800 image needs 800,000 ints on
            // top of the bitmap itself.
            int[] mosaicPixels = new int[mosaicW * mosaicH];

            mMosaicBitmap.getPixels(mosaicPixels, 0, mosaicW, 0, 0, mosaicW, mosaicH);
            // The array is averaged in place, and the same reference is returned.
            mosaicPixels = mosaic(mosaicPixels, mMosaicBitmap.getWidth(),
                    mMosaicBitmap.getHeight(), MOSAIC_RANGE);
            mMosaicBitmap.setPixels(mosaicPixels, 0, mosaicW, 0, 0, mosaicW, mosaicH);
        } catch (Exception e) {
            e.printStackTrace();
            dropMosaicBitmap();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            dropMosaicBitmap();
        }
    }

    /**
     * 马赛克算法
     */
    private int[] mosaic(int[] colorArrays, int width, int height, int range) {
        // rowCount and columnCount are the last row and column indexes, because length is width
        // times height: a 1000×800 image gives rowCount 799 and columnCount 999.
        int rowCount = colorArrays.length / width - 1;
        int columnCount = colorArrays.length / height - 1;
        for (int r = 0; r < rowCount;) {
            int realRange = 0;
            // A full block spans range rows. A block that would pass the last row is cut to end
            // there: with 30 rows and range 12, blocks start at rows 0, 12 and 24, and the last
            // covers rows 24 to 29.
            if (r + range - 1 <= rowCount) {
                realRange = range - 1;
            } else {
                realRange = rowCount - r;
            }
            for (int c = 0; c < columnCount;) {
                int realColumnRange = 0;
                // Columns are split the same way; realColumnRange is the inclusive offset of the
                // block's last column.
                if (c + range - 1 <= columnCount) {
                    realColumnRange = range - 1;
                } else {
                    realColumnRange = columnCount - c;
                }
                // An int is enough: a full 12×12 block sums to at most 144×255 = 36,720 per
                // channel.
                int sumA = 0;
                int sumR = 0;
                int sumG = 0;
                int sumB = 0;
                // 算平均
                for (int j = 0; j <= realRange; j++) {
                    for (int k = 0; k <= realColumnRange; k++) {
                        int absIndex = (r + j) * width + (c + k);
                        int tempA = (colorArrays[absIndex] >> 24) & 0xff;
                        int tempR = (colorArrays[absIndex] >> 16) & 0xff;
                        int tempG = (colorArrays[absIndex] >> 8) & 0xff;
                        int tempB = colorArrays[absIndex] & 0xff;
                        sumA += tempA;
                        sumR += tempR;
                        sumG += tempG;
                        sumB += tempB;
                    }
                }
                // This is the block's pixel count: 144 for a full 12×12 block, or 72 for the cut
                // 6-row block in the example above.
                int realSize = (realRange + 1) * (realColumnRange + 1);
                // Integer division truncates, so each channel's average rounds down.
                sumA /= realSize;
                sumR /= realSize;
                sumG /= realSize;
                sumB /= realSize;

                // 循环赋值
                for (int j = 0; j <= realRange; j++) {
                    for (int k = 0; k <= realColumnRange; k++) {
                        // Every pixel of the block gets the packed ARGB average, with alpha in the
                        // top byte as it was read.
                        colorArrays[(r + j) * width + c + k] =
                                sumA << 24 | sumR << 16 | sumG << 8 | sumB;
                    }
                }
                c = c + realColumnRange + 1;
            }
            r = r + realRange + 1;
        }
        return colorArrays;
    }

    /** Recycles and clears mMosaicBitmap, so a half-made one is never painted. */
    private void dropMosaicBitmap() {
        // recycle frees the pixel memory at once instead of waiting for garbage collection.
        if (mMosaicBitmap != null) {
            mMosaicBitmap.recycle();
        }
        mMosaicBitmap = null;
    }

    /**
     * Builds the type 11 brush data. It makes the same image-plus-ink composite as
     * updateMosaicBitmap, with the same early return and failure handling, but blurs it instead of
     * pixelating it.
     */
    private void updateMosaicBlurBitmap() {
        try {
            if (getGroundImage() == null || getGroundImage().getBitmap() == null) {
                return;
            }

            if (mMosaicBitmap != null && !mMosaicBitmap.isRecycled()) {
                mMosaicBitmap.recycle();
                mMosaicBitmap = null;
            }

            if (mPaintingBitmap != null && !mPaintingBitmap.isRecycled()) {
                mPaintingBitmap.recycle();
                mPaintingBitmap = null;
            }
            mMosaicBitmap = Bitmap.createBitmap(getGroundImage().getBitmap().getWidth(),
                    getGroundImage().getBitmap().getHeight(), Bitmap.Config.ARGB_8888);
            Canvas mMosaicCanvas = new Canvas(mMosaicBitmap);
            AntiAliasPaint3 mPaint = new AntiAliasPaint3();

            // 把图片画到Bitmap上，再加上BrushView3上的笔刷绘制
            mMosaicCanvas.drawBitmap(getGroundImage().getBitmap(), new Matrix(), mPaint);
            mMosaicCanvas.drawBitmap(inkCanvas.bitmap, new Matrix(), mPaint);

            int radius = 50;
            // The return value of fastBlur replaces the field; the radius of 50 sets the blur
            // strength.
            mMosaicBitmap = GaussianBlur.fastBlur(mMosaicBitmap, radius);
        } catch (Exception e) {
            e.printStackTrace();
            dropMosaicBitmap();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            dropMosaicBitmap();
        }
    }

    /**
     * Builds the type 10 composite of image and ink into mPaintingBitmap, after recycling both
     * cached bitmaps. Failures here are only logged; doInBackground then checks the field for
     * null.
     */
    private void updatePaintingBitmap() {
        try {
            if (getGroundImage() == null || getGroundImage().getBitmap() == null) {
                return;
            }
            if (mPaintingBitmap != null && !mPaintingBitmap.isRecycled()) {
                mPaintingBitmap.recycle();
                mPaintingBitmap = null;
            }

            if (mMosaicBitmap != null && !mMosaicBitmap.isRecycled()) {
                mMosaicBitmap.recycle();
                mMosaicBitmap = null;
            }
            mPaintingBitmap = Bitmap.createBitmap(getGroundImage().getBitmap().getWidth(),
                    getGroundImage().getBitmap().getHeight(), Bitmap.Config.ARGB_8888);
            Canvas mMosaicCanvas = new Canvas(mPaintingBitmap);
            AntiAliasPaint3 mPaint = new AntiAliasPaint3();

            // 把图片画到Bitmap上，再加上BrushView3上的笔刷绘制
            mMosaicCanvas.drawBitmap(getGroundImage().getBitmap(), new Matrix(), mPaint);
            mMosaicCanvas.drawBitmap(inkCanvas.bitmap, new Matrix(), mPaint);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Side length in pixels of a full mosaic block, so a full block averages 12×12 = 144 pixels.
     */
    private static final int MOSAIC_RANGE = 12;

}
