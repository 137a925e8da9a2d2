/*
 * A vertical drag handle that follows touch movement along a track and reports its center Y to an
 * OnSlideListener at the start, during and at the end of a drag. currentY holds the handle's top,
 * and every move goes through applyMove. applyMove clamps it between a lower bound built from
 * minOffset, maxOffset and handleRadius and an upper bound of trackLength minus handleRadius.
 * setBoundary must supply these values before the first size change, because onSizeChanged then
 * resets the handle to initialY. The saved state stores the center, so a restore puts the handle
 * back there.
 */
package cn.fenlavo.lib.view;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;


public class SelectSlider extends View {

    public interface OnSlideListener {
        public void onSlideStart(SelectSlider slider, int centerY);
        public void onSlideMove(SelectSlider slider, int centerY);
        public void onSlideEnd(SelectSlider slider, int centerY);
    }


    /**
     * Half the handle height. initView sets it from a dimension, and onSizeChanged replaces it
     * with half the measured height.
     */
    public int handleRadius = 50;

    public int maxOffset;
    public int minOffset = 0;
    public int initialY;
    public int trackLength;

    public int currentY;

    public boolean needsLayout;
    public boolean needsInit;

    public OnSlideListener slideListener;


    public SelectSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(0);
    }

    public final void initView(int mPosY) {
        handleRadius = getContext().getResources()
                .getDimensionPixelSize(R.dimen.HANDLE_SIZE) / 2;
        setOnTouchListener(touchListener);
        // Marks the view to be reset on its first size change and, on older platforms, to be laid
        // out once.
        needsInit = true;
        needsLayout = true;
    }

    public final OnTouchListener touchListener = new OnTouchListener() {
        private float lastRawY = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch(action) {
            case MotionEvent.ACTION_DOWN:
                setSelected(true);
                lastRawY = event.getRawY();
                if (slideListener != null) {
                    slideListener.onSlideStart(SelectSlider.this, getCenterY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used so the handle's own movement does not change the
                // measured delta. Each event moves the handle by the distance since the previous
                // event.
                int offset = (int) (event.getRawY() - lastRawY);
                applyMove(offset);
                lastRawY = event.getRawY();
                if (slideListener != null) {
                    slideListener.onSlideMove(SelectSlider.this, getCenterY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel apply the final delta and notify the listener before the selected
                // state is cleared.
                offset = (int) (event.getRawY() - lastRawY);
                applyMove(offset);
                lastRawY = event.getRawY();
                if (slideListener != null) {
                    slideListener.onSlideEnd(SelectSlider.this, getCenterY());
                }
                setSelected(false);
                break;
            }

            return true;
        }
    };

    public int getCenterY() {
        return currentY + handleRadius;
    }

    public int getDefaultCenterY() {
        // Center that resetPosition aims for, clamped with the current minOffset, without moving
        // the handle.
        return clampPosition(0, initialY - handleRadius) + handleRadius;
    }

    /** Shift the slider's position (Y axis value). */
    public void shiftBy(int deltaY) {
        // Raising minOffset along with the move shifts the lower bound together with the handle.
        minOffset += deltaY;
        applyMove(deltaY);
    }

    public final void applyMove(int offset) {
        if (offset == 0) return;

        currentY = clampPosition(currentY, offset);

        // Before Honeycomb there is no translation, so the handle is laid out once and then
        // positioned through its top margin. Later versions translate it by currentY.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (needsLayout) {
                needsLayout = false;
                layout(getLeft(), currentY, getRight(), currentY + handleRadius * 2);
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            params.topMargin = currentY;
            setLayoutParams(params);
        } else {
            setTranslationY(currentY);
        }
    }

    public final int clampPosition(int currentY, int delta) {
        // Example: minOffset 0, maxOffset 100, handleRadius 50 and trackLength 600 let the top
        // range from 50 to 550, so the center stays between 100 and 600. The upper bound is
        // applied last and wins if the bounds cross.
        int minY = minOffset + (maxOffset - handleRadius);
        int newY = currentY + delta;
        int realY = Math.max(newY, minY);
        realY = Math.min(realY, trackLength - handleRadius);
        return realY;
    }

    public void setBoundary(int minOffset,
                            int maxOffset,
                            int trackLength,
                            int initialY) {
        this.minOffset = minOffset;
        this.maxOffset = maxOffset;
        this.trackLength = trackLength;
        this.initialY = initialY;
    }

    /** Get current boundary value set. */
    public int[] getBoundary() {
        return new int[] {minOffset, maxOffset, trackLength, initialY};
    }

    /** Swap the boundary values with the other slider. */
    public void swapBoundaries(SelectSlider other) {
        // The other slider's values are read before they are overwritten.
        int[] boundaries = other.getBoundary();
        other.setBoundary(minOffset, maxOffset, trackLength, initialY);
        setBoundary(boundaries[0], boundaries[1], boundaries[2], boundaries[3]);
    }

    /** Move the slider to the initial position. */
    public void resetPosition() {
        // Reset the offset.
        minOffset = 0;
        // Do not forget to reset the current position.
        currentY = 0;
        // Starting from a top of 0, this moves the handle so its center sits at initialY, within
        // the clamp bounds.
        applyMove(initialY - handleRadius);
    }

    public void swapBackground(SelectSlider other) {
        // Swap background resource.
        Drawable background = getBackground();
        Drawable otherBackground = other.getBackground();
        other.setBackgroundDrawable(background);
        setBackgroundDrawable(otherBackground);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle built by onSaveInstanceState.
        final Bundle bundle = (Bundle) state;

        // Restore other stuff
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));

        // Restore member fields
        this.initialY = bundle.getInt("LAST_Y");

        // Reset the positions of siders.
        resetPosition();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();

        // Save other stuff
        bundle.putParcelable("SUPER", super.onSaveInstanceState());

        // Save member fields
        bundle.putInt("LAST_Y", getCenterY());

        return bundle;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radius follows the real height, and the first size change performs the initial reset
        // once boundaries and size are known.
        handleRadius = getHeight() / 2;
        if (needsInit) {
            resetPosition();
            needsInit = false;
        }
    }

    /** Register a callback to be invoked when the slide state changes. */
    public void setOnSlideListener(OnSlideListener l) {
        this.slideListener = l;
    }

}
