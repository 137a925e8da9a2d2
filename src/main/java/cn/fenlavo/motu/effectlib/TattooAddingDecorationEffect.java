/*
 * Tattoo decoration effect that installs a PickerFragment, whose arguments carry "st_fr_ty" = 2,
 * before the base class sets up its views.
 */
package cn.fenlavo.motu.effectlib;

import android.os.Bundle;

import app.editor.LayoutController2;
import app.editor.PickerFragment;

/**
* 纹身
*
*/
public class TattooAddingDecorationEffect extends AddingDecorationEffect {

	public TattooAddingDecorationEffect(LayoutController2 screenControl) {
		super(screenControl);
	}

	@Override
	public void initViews() {
		mStickerFragment = new PickerFragment();
        Bundle args = new Bundle();
        args.putInt("st_fr_ty", 2);
        mStickerFragment.setArguments(args);
		super.initViews();
	}
}
