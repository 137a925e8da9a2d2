package app.editor;

/**
 * Fields only; every value starts at 0 or false.
 */
public class CropState
{
    public int x;
    public int y;
    public int size;
    public boolean frontFacing;
    public boolean autoFocusSupported;
    public boolean focusAreasSupported;
    public boolean meteringAreasSupported;
}
