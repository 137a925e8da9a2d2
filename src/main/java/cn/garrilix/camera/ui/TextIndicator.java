/*
 * Text view that rotates itself by a right angle using view rotation about its top-left corner,
 * with translations that move the turned text back into place. setDegree stores the angle and
 * requests layout. onMeasure then re-applies pivot, translation and rotation when
 * CameraFeatures.rotateIndicator is set. setRotateDirection converts direction codes to angles and
 * does nothing while that flag is off.
 */
package cn.garrilix.camera.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.editor.CameraFeatures;
import app.editor.Rotatable;

public class TextIndicator extends TextView implements Rotatable {

    /**
     * Angle in degrees, reduced modulo 360; applyTransform handles 0, 90, 180 and 270.
     */
    public int orientation;
    public int textWidth = 0;
    public int textHeight = 0;
    public int offsetY = 0;
    /**
     * Last direction code applied; the default 4 corresponds to 0 degrees.
     */
    public int direction = 4;

    public TextIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setDegree(final int orientation, boolean animation) {
        final int degrees = orientation % 360;
        if (this.orientation == degrees) return;
        this.orientation = degrees;
        requestLayout();
    }

    // Rotates around the top-left pivot and shifts the text back into place
    @TargetApi(11)
    public final void applyTransform() {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        switch (orientation) {
            case 0:
                setTranslationX(0);
                setTranslationY(0);
                break;
            case 90:
                setTranslationX(textWidth * 2 / 3);
                // With a measured size of 40 by 20 and textHeight and offsetY at 0: (0 - 40) / 2 -
                // 20 is -40, negated to 40, and times 3/4 gives a shift of 30.
                setTranslationY(-((textHeight - w) / 2 - h) * 3 / 4 + offsetY);
                break;
            case 180:
                setTranslationX(w);
                setTranslationY(h);
                break;
            case 270:
                setTranslationX(-(textWidth * 2 / 3 - w));
                setTranslationY(-((textHeight - w) / 2 - h) * 3 / 4 - w + offsetY);
        }
        setRotation(-orientation);
    }

    public void onMeasure(int wSpec, int hSpec) {
        super.onMeasure(wSpec, hSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        setMeasuredDimension(width, height);

        if (CameraFeatures.rotateIndicator) {
            setPivotX(0);
            setPivotY(0);
            // Measuring runs after each requestLayout from setDegree, so the transform follows the
            // new angle and size.
            applyTransform();
        }
    }

    public void setRotateDirection(int direction) {
        if (!CameraFeatures.rotateIndicator) return;

        if (this.direction == direction) return;
        // A direct switch between codes 1 and 3 passes through 0 first, but ends at the angle the
        // general formula gives: 90 for code 3 and 270 for code 1.
        if (this.direction == 1 && direction == 3) {
            setDegree(0, false);
            setDegree(90, false);
        } else if (this.direction == 3 && direction == 1) {
            setDegree(0, false);
            setDegree(270, false);
        } else {
            // For example, direction 2 gives 180 degrees and direction 4 gives 0.
            setDegree((4 - direction) * 90, false);
        }
        this.direction = direction;
    }
}
