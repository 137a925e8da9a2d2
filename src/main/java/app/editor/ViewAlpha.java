/*
 * Sets a view's alpha through the ViewAnimator proxy when its legacyAnimation flag is on, and
 * otherwise through View.setAlpha directly.
 */
package app.editor;

import android.view.View;

public final class ViewAlpha {
  public static void applyAlpha(View view, float alpha) {
    if (ViewAnimator.legacyAnimation) {
      ViewAnimator.forView(view).setAlpha(alpha);
    } else {
      AlphaSetter.setAlpha(view, alpha);
    }
  }

  public static final class AlphaSetter {
    public static void setAlpha(View view, float alpha) {
      view.setAlpha(alpha);
    }
  }
}
