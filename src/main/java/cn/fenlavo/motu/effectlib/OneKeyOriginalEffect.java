/*
 * Shows the unfiltered image: it resets the ground image, then clears and hides the preview view.
 * It runs the inherited task with a foregroundPerform that changes nothing, so the ground bitmap
 * gets its own pixels back. The class name matches the check in BackProcess, so no loading dialog
 * appears.
 */
package cn.fenlavo.motu.effectlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import app.editor.LayoutController2;

/***
 * 原图效果
 */
public class OneKeyOriginalEffect extends OneKeyEffect {

	public OneKeyOriginalEffect(LayoutController2 lc) {
		super(lc);

	}

	@Override
	public boolean foregroundPerform(Context cx, Bitmap bitmap) {
		// Do nothing

		return true;
	}

	@Override
	public boolean isImageFilter() {
		return true;
	}

	@Override
	public void perform() {

		getGroundImage().reset();
		// 设置不移动"底层"图片
		getGroundImage().setTranslatable(false);
		// 设置不缩放"底层"图片
		getGroundImage().setScalable(false);

		
		getLayoutController().getEffectMenu().getPreviewView()
				.getImageView().setImageBitmap(null);
		getLayoutController().getEffectMenu().getPreviewView()
				.getImageView().setVisibility(View.GONE);
		
		super.perform();
	}
}
