/*
 * Returns, as a float, the angle that landmarks 58 and 62 make at the midpoint of landmarks 67 and
 * 70.
 */
package app.editor;

import com.zalratec.funface.idl.FFFaceModel72;
import com.zalratec.funface.idl.FFPoint;

public class FaceRatioCalculator {

    /**
     * 检查角度
     */
    public static float measureFaceRatio(FFFaceModel72 face) {

        // 1. 67 与 70 两点的中点
        FFPoint center = PointUtils.midpoint(face.getLandmark(67), face.getLandmark(70));

        // 2. 以该中点为顶点, 求 58 与 62 两点构成的角度
        final double angle = PointUtils.angleAt(face.getLandmark(58), center, face.getLandmark(62));
        return (float) angle;
    }
}
