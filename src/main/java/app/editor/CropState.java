package app.editor;

/**
 * Fields only; every value starts at 0 or false.
 */
public class CropState
{
    public int x;
    public int y;
    public int size;
    public boolean flagD;
    public boolean flagE;
    public boolean flagF;
    public boolean flagG;
}
