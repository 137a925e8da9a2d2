package app.editor;

/**
 * Holds the page indicator's options and the animation value last reported for them, which its
 * drawers (BrushRenderer) draw.
 */
public class CanvasController {

    public IndicatorOptions model = new IndicatorOptions();
    public ColorItem tool;

    public IndicatorOptions getModel() {
        return model;
    }

    /**
     * Keeps the latest animation value; null (animation type NONE) means the plain dots.
     */
    public void setTool(ColorItem tool) {
        this.tool = tool;
    }
}
