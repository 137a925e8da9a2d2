/*
 * Keeps a MaterialCardView's stroke in sync. The stroke is drawn by a rounded GradientDrawable set
 * as the card's foreground, and the card's content padding grows by the stroke width so content
 * clears the stroke. appliedStrokeWidth records the width already added to the padding, so each
 * update replaces it instead of stacking.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.google.android.material.card.MaterialCardView;

public class MaterialCardHelper {

    public int strokeColor;
    public int strokeWidth;
    public final MaterialCardView cardView;
    /**
     * Starts at 0, so the first padding update only adds the stroke width.
     */
    public int appliedStrokeWidth;

    public MaterialCardHelper(MaterialCardView materialCardView)
    {
        cardView = materialCardView;
    }

    public final void updateContentPadding()
    {
        // Each side is the card's content padding, less the stroke width added before, plus the
        // stroke width, so content clears the stroke; padding 8 with stroke 2 gives 10, once.
        int left = this.cardView.getContentPaddingLeft() - this.appliedStrokeWidth + this.strokeWidth;
        int top = this.cardView.getContentPaddingTop() - this.appliedStrokeWidth + this.strokeWidth;
        int right = this.cardView.getContentPaddingRight() - this.appliedStrokeWidth + this.strokeWidth;
        int bottom = this.cardView.getContentPaddingBottom() - this.appliedStrokeWidth + this.strokeWidth;
        this.cardView.setContentPadding(left, top, right, bottom);
        // Recording the width lets the next call take it back off: going from stroke 2 to 4 turns
        // padding 10 into 10 - 2 + 4 = 12.
        this.appliedStrokeWidth = this.strokeWidth;
    }

    public final Drawable createForegroundDrawable()
    {
        GradientDrawable foreground = new GradientDrawable();
        // The radius is read at build time, so a later radius change shows only after
        // updateForeground runs again.
        foreground.setCornerRadius(this.cardView.getRadius());
        // -1 means no stroke color was set
        if (this.strokeColor != -1)
            foreground.setStroke(this.strokeWidth, this.strokeColor);
        return foreground;
    }

    public int getStrokeColor()
    {
        return this.strokeColor;
    }

    public int getStrokeWidth()
    {
        return this.strokeWidth;
    }

    public void loadAttributes(TypedArray typedArray)
    {
        // The foreground and the padding are refreshed after both values are read, so both use the
        // new color and width.
        strokeColor = typedArray.getColor(R.styleable.MaterialCardView_strokeColor, -1);
        strokeWidth = typedArray.getDimensionPixelSize(R.styleable.MaterialCardView_strokeWidth, 0);
        updateForeground();
        updateContentPadding();
    }

    public void setStrokeColor(int strokeColor)
    {
        this.strokeColor = strokeColor;
        // Only the foreground is rebuilt, because the padding depends on the width alone.
        updateForeground();
    }

    public void setStrokeWidth(int strokeWidth)
    {
        this.strokeWidth = strokeWidth;
        updateForeground();
        updateContentPadding();
    }

    public void updateForeground()
    {
        this.cardView.setForeground(createForegroundDrawable());
    }
}
