/*
 * Five distinct marker instances with no state, told apart by reference identity, naming rotation
 * and flip modes.
 */
package app.editor;

public class ModeConstants
{
    public static final ModeConstants ROTATE_RIGHT = new ModeConstants();
    public static final ModeConstants ROTATE_LEFT = new ModeConstants();
    public static final ModeConstants FLIP_HORIZONTAL = new ModeConstants();
    public static final ModeConstants FLIP_VERTICAL = new ModeConstants();
    public static final ModeConstants ROTATE_180 = new ModeConstants();
}
