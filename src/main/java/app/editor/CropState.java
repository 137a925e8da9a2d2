/*
 * Plain mutable holder for a camera preview's size, orientation and facing, and for its focus and
 * metering support flags.
 */
package app.editor;

public class CropState
{
    public int previewWidth;
    public int previewHeight;
    public int orientation;
    public boolean frontFacing;
    public boolean autoFocusSupported;
    public boolean focusAreasSupported;
    public boolean meteringAreasSupported;
}
