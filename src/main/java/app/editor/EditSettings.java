package app.editor;

/**
 * Plain holder of edit options. All fields start at zero or false.
 */
public class EditSettings {
   public int intensity;
   public boolean inverted;
   public int radius;
   public int angle;
   public boolean lockedX;
   public boolean lockedY;
   public boolean mirrored;
}
