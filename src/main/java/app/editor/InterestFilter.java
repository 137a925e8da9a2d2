package app.editor;

/**
 * The filter camera's "interest" effect. Its shader isn't in this tree, so it draws the picture
 * unchanged.
 */
public class InterestFilter extends FilterEffect {
}
