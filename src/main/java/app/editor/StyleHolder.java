/*
 * All eight public fields start as references to two static instances, so until they are
 * reassigned, every style field is the same CornerTreatment and every shape field the same
 * EdgeTreatment, shared across all StyleHolder objects. The getters return the fields unchanged.
 */
package app.editor;

import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.EdgeTreatment;

/**
 * Holds the current style and shape sets, each starting at the shared default.
 */
public class StyleHolder
{
    /**
     * Created once per class load and shared by every holder; anything done to it through one
     * field is seen through all fields still pointing at it.
     */
    public static final CornerTreatment defaultStyle = new CornerTreatment();
    public static final EdgeTreatment defaultShape = new EdgeTreatment();

    public CornerTreatment styleOne = defaultStyle;
    public CornerTreatment styleTwo = defaultStyle;
    public CornerTreatment styleThree = defaultStyle;
    public CornerTreatment styleFour = defaultStyle;

    public EdgeTreatment shapeOne = defaultShape;
    public EdgeTreatment shapeTwo = defaultShape;
    public EdgeTreatment shapeThree = defaultShape;
    public EdgeTreatment shapeFour = defaultShape;

    public EdgeTreatment getShapeThree()
    {
        return shapeThree;
    }

    public CornerTreatment getStyleFour()
    {
        return styleFour;
    }

    public CornerTreatment getStyleThree()
    {
        return styleThree;
    }

    public EdgeTreatment getShapeFour()
    {
        return shapeFour;
    }

    public EdgeTreatment getShapeTwo()
    {
        return shapeTwo;
    }

    public EdgeTreatment getShapeOne()
    {
        return shapeOne;
    }


    public CornerTreatment getStyleOne()
    {
        return styleOne;
    }

    public CornerTreatment getStyleTwo()
    {
        return styleTwo;
    }

    /**
     * shapeOne is the only field with a setter; the others are changed by assigning the public
     * field.
     */
    public void setShapeOne(EdgeTreatment shapeOne)
    {
        this.shapeOne = shapeOne;
    }
}
