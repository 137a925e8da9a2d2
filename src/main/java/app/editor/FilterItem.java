package app.editor;

/**
 * One colour look of the photo filter: the three values of its vec3 shader parameter.
 */
public class FilterItem {
    public float[] params;
}
