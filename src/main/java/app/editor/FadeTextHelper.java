/*
 * Shows a hint in a TextView, fades it from opaque to transparent over the given time, then clears
 * and hides the view. One static animation holds the latest fade so that cancelFade can stop it.
 */
package app.editor;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * 渐变移除的提示文字辅助类，主要配合渐变渐现动画进行
 */
public class FadeTextHelper
{
    public static AlphaAnimation fadeAnimation;

    public static void cancelFade ()
    {
        if (fadeAnimation != null)
        {
            // An animation that has not started yet is left in place and stays referenced.
            if (fadeAnimation.hasStarted())
            {
                // The listener is removed before cancelling, so a cancel does not clear the text
                // or hide the view.
                fadeAnimation.setAnimationListener(null);
                fadeAnimation.cancel();
                fadeAnimation = null;
            }
        }
    }

    /**
     * 渐变渐现提示文字
     * @param duration 显示的毫秒数
     * @param text 显示的文字内容
     */
    public static void showFadingText (final TextView view, int duration, String text)
    {
        if (view == null)
        {
            return ;
        }

        // Replaces the static reference without cancelling an earlier fade, which keeps its own
        // listener.
        fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setDuration(duration);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationStart (Animation animation)
            { }

            public void onAnimationRepeat (Animation animation)
            { }

            public void onAnimationEnd (Animation animation)
            {
                view.setText("");
                view.setVisibility(View.GONE);
            }
        });
        view.setText(text);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(fadeAnimation);
    }

    /**
     * 显示1.5秒提示
     */
    public static void showTextBriefly (TextView view, String text)
    {
        showFadingText(view, 1500, text);
    }
}
