package app.editor;

/**
 * Instances carry no state and are distinct objects, so compare them by identity.
 */
public class ModeConstants
{
    public static final ModeConstants MODE_A = new ModeConstants();
    public static final ModeConstants MODE_B = new ModeConstants();
    public static final ModeConstants MODE_C = new ModeConstants();
    public static final ModeConstants MODE_D = new ModeConstants();
    public static final ModeConstants MODE_E = new ModeConstants();
}
