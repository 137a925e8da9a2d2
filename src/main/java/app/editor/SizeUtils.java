package app.editor;

/**
 * Position helpers for the page indicator.
 */
public class SizeUtils {

    /**
     * Centre of the dot at position along the indicator's axis, laid out as IndicatorMeasurer
     * measures it: each dot takes its diameter plus the stroke on both sides, with padding between
     * dots. For example radius 6, stroke 1 and padding 8 put dot 2 at 2 * 22 + 7 = 51.
     */
    public static int getCoordinate(IndicatorOptions options, int position) {
        int radius = options.getRadius();
        int stroke = options.getStroke();
        return position * (radius * 2 + stroke * 2 + options.getPadding()) + radius + stroke;
    }
}
