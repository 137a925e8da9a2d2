/*
 * Sets up the decoration effect with a picker fragment carrying argument st_fr_ty = 1.
 */
package cn.fenlavo.motu.effectlib;

import android.os.Bundle;

import app.editor.LayoutController2;
import app.editor.PickerFragment;

public class AbsAddingDecorationEffect extends AddingDecorationEffect {
    public AbsAddingDecorationEffect(LayoutController2 layoutController) {
        super(layoutController);
    }

    @Override
    public void initViews() {
        mStickerFragment = new PickerFragment();
        Bundle data = new Bundle();
        data.putInt("st_fr_ty", 1);
        mStickerFragment.setArguments(data);
        // The fragment must exist before the parent's initViews, which attaches the pick listener
        // to it.
        super.initViews();
    }
}
