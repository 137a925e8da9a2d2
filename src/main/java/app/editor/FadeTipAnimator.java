package app.editor;

import android.view.View;

/**
 * Shows the focus mark of the motion-sticker camera where the preview was tapped, then fades it
 * out.
 */
public class FadeTipAnimator {
    public static final long SHOW_DURATION = 800L;

    public View view;

    public FadeTipAnimator(View view) {
        this.view = view;
    }

    /** Centres the mark on (x, y) in its parent's coordinates and fades it out. */
    public void showAt(float x, float y) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.setX(x - view.getWidth() / 2f);
        view.setY(y - view.getHeight() / 2f);
        view.setAlpha(1f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(0f).setDuration(SHOW_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        });
    }
}
