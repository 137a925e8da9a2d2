package app.editor;

/**
 * Holds the current style and shape sets, each starting at the shared default.
 */
public class StyleHolder
{
    /**
     * Every slot of every holder starts pointing at these two shared instances. A change made
     * through any unchanged slot shows up everywhere the default is used.
     */
    public static final StyleSet defaultStyle = new StyleSet();
    public static final ShapeSet defaultShape = new ShapeSet();

    public StyleSet styleOne = defaultStyle;
    public StyleSet styleTwo = defaultStyle;
    public StyleSet styleThree = defaultStyle;
    public StyleSet styleFour = defaultStyle;

    public ShapeSet shapeOne = defaultShape;
    public ShapeSet shapeTwo = defaultShape;
    public ShapeSet shapeThree = defaultShape;
    public ShapeSet shapeFour = defaultShape;

    public ShapeSet getShapeThree()
    {
        return shapeThree;
    }

    public StyleSet getStyleFour()
    {
        return styleFour;
    }

    public StyleSet getStyleThree()
    {
        return styleThree;
    }

    public ShapeSet getShapeFour()
    {
        return shapeFour;
    }

    public ShapeSet getShapeTwo()
    {
        return shapeTwo;
    }

    public ShapeSet getShapeOne()
    {
        return shapeOne;
    }


    public StyleSet getStyleOne()
    {
        return styleOne;
    }

    public StyleSet getStyleTwo()
    {
        return styleTwo;
    }

    /**
     * Only shapeOne has a setter. The other slots change through their public fields.
     */
    public void setShapeOne(ShapeSet shapeOne)
    {
        this.shapeOne = shapeOne;
    }
}
