/*
 * Serves as the base for whole-image effects that a snap seek bar drives. perform snapshots the
 * displayed image as mPreStateBitmap, keeps an immutable copy in mOriginBitmap for subclasses to
 * process, and turns panning and zooming off. onOk and onCancel recycle that copy and return true;
 * subclasses supply stopUpdate and update.
 */
package cn.fenlavo.motu.effectlib;

import android.graphics.Bitmap;

import app.editor.LayoutController2;
import app.editor.MotionEventAdapter;
import app.editor.SnapSeekBarController;
import app.editor.TouchEvent;

public abstract class GlobalEffect extends Effect implements
        SnapSeekBarController.ProgressListener {

    public Bitmap mOriginBitmap = null;
    public Bitmap mPreStateBitmap;
    public TouchEvent mEvent = new MotionEventAdapter();
    public int pointerCnt = 0;

    /**
     * Maps linearly: a value of 30 in the range 10..50 gives 100*20/40 = 50. Integer division
     * truncates, and startV must differ from endV or the division throws ArithmeticException.
     */
    public int getDegreeFromValue(int value, int startV, int endV) {
        return 100 * (value - startV) / (endV - startV);
    }

    /**
     * Inverse mapping: a degree of 50 in the range 10..50 gives 40*50/100 + 10 = 30.
     */
    public int getValueFromDegree(int degree, int startV, int endV) {
        return ((endV - startV) * degree) / 100 + startV;
    }

    public GlobalEffect(LayoutController2 layoutController) {
        super(layoutController);
    }

    @Override
    public boolean onCancel() {
        if (mOriginBitmap != null) {
            mOriginBitmap.recycle();
            mOriginBitmap = null;
        }
        return true;
    }

    @Override
    public boolean onOk() {
        if (mOriginBitmap != null) {
            mOriginBitmap.recycle();
            mOriginBitmap = null;
        }
        return true;
    }

    @Override
    public void perform() {
        setNewStateBack();
        getGroundImage().reset();
        getGroundImage().setTranslatable(false);
        getGroundImage().setScalable(false);
        try {
            mPreStateBitmap = getGroundImageBitmap();
            // The copy is immutable (false). On OutOfMemoryError the error is logged and
            // mOriginBitmap keeps its previous value.
            mOriginBitmap = mPreStateBitmap.copy(mPreStateBitmap.getConfig(), false);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        reportShow();
    }

    @Override
    abstract public void stopUpdate(int degree, boolean isInProgress);

    @Override
    abstract public void update(int degree);
}
