package cn.fenlavo.motu.effectlib;

import android.graphics.Bitmap;

/**
 * A paint surface whose content an undo or redo step replaces with a stored bitmap.
 */
public interface IPaintUndoRedo {
    void reset(Bitmap bitmap);
}
