package app.editor;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.selfie.beautycam.camera.makeup.R;

/**
 * Small view animations of the fenlavo editor.
 */
public class TipUtils {

    /**
     * Slides a bottom menu in, as the galleries do.
     */
    public static void animateIn(Context context, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.gallery_in));
    }
}
