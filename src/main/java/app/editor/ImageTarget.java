/*
 * A contract for a drawable holder that reports readiness and aspect ratio and accepts layout
 * bounds.
 */
package app.editor;

import android.graphics.drawable.Drawable;

public interface ImageTarget {
    void setDrawable(Drawable drawable);
    boolean isReady();
    float getAspectRatio();
    void setBounds(int x, int y, int width, int height);
}
