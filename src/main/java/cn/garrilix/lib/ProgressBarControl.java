package cn.garrilix.lib;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinning progress bar laid over the centre of an activity's content while something loads.
 * showLoading adds it once; dismissLoading removes it and may be called when nothing shows.
 */
public class ProgressBarControl {
    private ProgressBar progressBar;

    public void showLoading(Activity activity) {
        if (progressBar != null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        progressBar = new ProgressBar(activity);
        content.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void dismissLoading() {
        if (progressBar != null && progressBar.getParent() != null) {
            ((ViewGroup) progressBar.getParent()).removeView(progressBar);
        }
        progressBar = null;
    }
}
