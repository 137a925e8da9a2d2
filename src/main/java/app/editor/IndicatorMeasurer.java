/*
 * Computes the pixel size of a dot-row indicator from its options and the parent's measure specs,
 * writes it back into the options and returns it as a width/height pair. The natural size comes
 * from dot count, radius, stroke and gaps. It is turned for non-horizontal layouts, enlarged for
 * the drop animation, then padded and fitted to the specs.
 */
package app.editor;

import android.util.Pair;
import android.view.View;

import com.rd.animation.type.AnimationType;
import com.rd.draw.data.Orientation;

public class IndicatorMeasurer {

    public Pair<Integer, Integer> measure(IndicatorOptions options, int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // 初始参数获取
        int count = options.getCount();
        int radius = options.getRadius();
        int stroke = options.getStroke();
        int padding = options.getPadding();
        int paddingLeft = options.getPaddingLeft();
        int paddingTop = options.getPaddingTop();
        int paddingRight = options.getPaddingRight();
        int paddingBottom = options.getPaddingBottom();

        int diameter = radius * 2;
        Orientation orientation = options.getOrientation();

        int desiredWidth;
        int desiredHeight;

        if (count != 0) {
            // Each dot takes its diameter plus stroke on both sides, with gaps only between dots:
            // count 3, radius 6, stroke 1, padding 8 gives 36 + 6 + 16 = 58 wide and 12 + 1 = 13
            // high.
            desiredWidth = diameter * count + stroke * 2 * count + padding * (count - 1);
            desiredHeight = diameter + stroke;

            // 非水平方向时交换宽高
            if (orientation != Orientation.HORIZONTAL) {
                int temp = desiredWidth;
                desiredWidth = desiredHeight;
                desiredHeight = temp;
            }
        } else {
            desiredHeight = 0;
            desiredWidth = 0;
        }

        // Drop animation doubles the size across the row: height when horizontal, width otherwise.
        if (options.getAnimationType() == AnimationType.DROP) {

            if (orientation == Orientation.HORIZONTAL) {
                desiredHeight *= 2;
            } else {
                desiredWidth *= 2;
            }
        }

        int horizontalPadding = paddingLeft + paddingRight;
        int verticalPadding = paddingTop + paddingBottom;

        int width = desiredWidth + horizontalPadding;
        int height = desiredHeight + verticalPadding;

        // EXACTLY takes the spec size, AT_MOST caps the padded size at it, and UNSPECIFIED keeps
        // the padded size.
        if (widthMode == View.MeasureSpec.EXACTLY) {
            width = widthSize;

        } else if (widthMode == View.MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }

        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;

        } else if (heightMode == View.MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }

        // Negative padding could give a negative size, so both sides are floored at zero.
        if (width < 0) {
            width = 0;
        }


        if (height < 0) {
            height = 0;
        }

        // 设置view大小
        options.setWidth(width);
        options.setHeight(height);

        return new Pair<>(width, height);
    }


}
