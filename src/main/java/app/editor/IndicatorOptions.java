/*
 * Holds the settings and live selection state of a paged dot indicator as public mutable fields
 * with setters and getters. Nothing is validated or derived, and no accessor touches any field but
 * its own. Three enum getters fill a null field with a default (NONE, HORIZONTAL, Off) and store
 * it, so after the first read the field is no longer null. Numeric fields start at zero, except
 * pendingSelection at -1 and maxVisible at 3.
 */
package app.editor;

import com.rd.animation.type.AnimationType;
import com.rd.draw.data.Orientation;
import com.rd.draw.data.RtlMode;

public class IndicatorOptions {

    /**
     * All public, so callers can bypass the setters; pendingSelection starts at -1 and the rest of
     * this group start at 0.
     */
    public int count, width, padding, size, radius, stroke, gap, selectedRadius,
            selectedPadding, scaleFactor, animationRadius, cornerRadius, pendingSelection = -1, selectedPosition, currentPosition;
    /**
     * Starts at 3; setMaxVisible stores any value without a bounds check.
     */
    public int maxVisible = 3;
    public int paddingLeft, paddingTop, paddingRight, paddingBottom, height;
    /**
     * 0.0 until setAlpha is called.
     */
    public float alpha;
    public long animationDuration;
    public boolean interactive;
    public boolean fadeOnIdle;
    public boolean dynamicCount;
    /**
     * These three may be null until set; reading them through their getters always gives a
     * non-null default.
     */
    public Orientation orientation;
    public AnimationType animationType;
    public RtlMode rtlMode;

    public void setFadeOnIdle(boolean fadeOnIdle) {
        this.fadeOnIdle = fadeOnIdle;
    }

    public void setMaxVisible(int maxVisible) {
        this.maxVisible = maxVisible;
    }

    public void setDynamicCount(boolean dynamicCount) {
        this.dynamicCount = dynamicCount;
    }

    /**
     * Stored as given; a zero or negative count is not rejected here.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void setSelectedPadding(int selectedPadding) {
        this.selectedPadding = selectedPadding;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setSelectedRadius(int selectedRadius) {
        this.selectedRadius = selectedRadius;
    }

    public void setStroke(int stroke) {
        this.stroke = stroke;
    }

    public void setScaleFactor(int scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setRtlMode(RtlMode rtlMode) {
        this.rtlMode = rtlMode;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setAnimationRadius(int animationRadius) {
        this.animationRadius = animationRadius;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setPendingSelection(int pendingSelection) {
        this.pendingSelection = pendingSelection;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Stored as given; getAnimationDuration returns 0 until this is called.
     */
    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    public void setAnimationType(AnimationType animationType) {
        this.animationType = animationType;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Read straight from the public field; the four side paddings are written by assigning the
     * fields directly.
     */
    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public long getAnimationDuration() {
        return animationDuration;
    }

    /**
     * Writes AnimationType.NONE into the field when it is null, so the first read changes state.
     */
    public AnimationType getAnimationType() {
        if (animationType == null) {
            animationType = AnimationType.NONE;
        }

        return animationType;
    }

    public int getMaxVisible() {
        return maxVisible;
    }

    public int getCount() {
        return count;
    }

    public int getSelectedPadding() {
        return selectedPadding;
    }

    /**
     * The same lazy default as getAnimationType, using HORIZONTAL.
     */
    public Orientation getOrientation() {
        if (orientation == null) {
            orientation = Orientation.HORIZONTAL;
        }

        return orientation;
    }

    public int getRadius() {
        return radius;
    }

    public int getSelectedRadius() {
        return selectedRadius;
    }

    public int getStroke() {
        return stroke;
    }

    public int getScaleFactor() {
        return scaleFactor;
    }

    public int getGap() {
        return gap;
    }

    public int getPadding() {
        return padding;
    }

    /**
     * Stores and returns RtlMode.Off when nothing was set.
     */
    public RtlMode getRtlMode() {
        if (rtlMode == null) {
            rtlMode = RtlMode.Off;
        }

        return rtlMode;
    }

    public float getAlpha() {
        return alpha;
    }

    public int getWidth() {
        return width;
    }

    public int getAnimationRadius() {
        return animationRadius;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getSize() {
        return size;
    }

    /**
     * Returns -1 until something calls setPendingSelection.
     */
    public int getPendingSelection() {
        return pendingSelection;
    }

    /**
     * Kept separately from currentPosition and pendingSelection; no accessor here keeps them in
     * step.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public boolean isFadeOnIdle() {
        return fadeOnIdle;
    }

    public boolean isDynamicCount() {
        return dynamicCount;
    }

    public boolean isInteractive() {
        return interactive;
    }
}
