package app.editor;

/**
 * The camera's preview size, orientation, facing and focus support. All fields start at zero or
 * false.
 */
public class EditSettings {
   public int previewWidth;
   public boolean focusAreaSupported;
   public int previewHeight;
   public int orientation;
   public boolean frontFacing;
   public boolean autoFocusSupported;
   public boolean meteringSupported;
}
