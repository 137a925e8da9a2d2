package app.editor;

import android.graphics.Paint;

/**
 * Common state of the page indicator drawers: the shared paint and the indicator options (kept
 * under both names its subclasses read).
 */
public class BaseDrawer {

    public Paint paint;
    public IndicatorOptions options;
    public IndicatorOptions indicatorOptions;

    public BaseDrawer(Paint paint, IndicatorOptions options) {
        this.paint = paint;
        this.options = options;
        this.indicatorOptions = options;
    }
}
