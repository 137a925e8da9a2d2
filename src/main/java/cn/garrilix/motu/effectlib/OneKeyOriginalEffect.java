/*
 * Shows the image without any filter: perform hides and empties the preview, then queues the
 * normal task. applyEffect leaves the task's copy unchanged, and onResult ignores it. The simple
 * class name also makes ProcessTask skip the confirm reset and the loading dialog.
 */
package cn.garrilix.motu.effectlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.editor.LayoutController;

public class OneKeyOriginalEffect extends OneKeyEffect {

    public OneKeyOriginalEffect(LayoutController layoutController) {
        super(layoutController);
    }

    @Override
    public void perform() {
        getGroundImage().reset();
        getGroundImage().setScalable(false);
        getGroundImage().setMovable(false);
        ImageView view = getLayoutController().getEffectMenu().getPreviewView().getImageView();
        view.setImageBitmap(null);
        view.setVisibility(View.GONE);
        super.perform();
    }

    @Override
    public boolean isImageFilter() {
        return true;
    }

    @Override
    public boolean applyEffect(Context context, Bitmap src) {
        return true;
    }

    @Override
    public void onResult(Bitmap result) {
        /*
         * do nothing
		 */
    }

}
