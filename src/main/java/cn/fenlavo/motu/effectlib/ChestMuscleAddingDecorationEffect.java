/*
 * Sticker-adding effect that installs a new PickerFragment whose "st_fr_ty" argument is 0; the
 * fragment is assigned before delegating to the inherited initViews.
 */
package cn.fenlavo.motu.effectlib;

import android.os.Bundle;

import app.editor.LayoutController2;
import app.editor.PickerFragment;

public class ChestMuscleAddingDecorationEffect extends AddingDecorationEffect {
    public ChestMuscleAddingDecorationEffect(LayoutController2 layoutController) {
        super(layoutController);
    }

    @Override
    public void initViews() {
        mStickerFragment = new PickerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("st_fr_ty", 0);
        mStickerFragment.setArguments(bundle);
        super.initViews();
    }
}
