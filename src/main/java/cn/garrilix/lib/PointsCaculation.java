package cn.garrilix.lib;

/**
 * Angle and distance between two touch points.
 */
public class PointsCaculation {

    /**
     * The angle in degrees of the line from (x1, y1) to (x2, y2).
     */
    public static double caculateTwoPointsAngle(double x1, double y1, double x2, double y2) {
        return Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    public static double caculateTwoPointsDis(double x1, double y1, double x2, double y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * The angle in degrees of the line between the first two pointers.
     */
    public static double caculateTwoPointsAngle(PwMotion motion) {
        return caculateTwoPointsAngle(motion.getX(0), motion.getY(0), motion.getX(1), motion.getY(1));
    }

    public static double caculateTwoPointsDis(PwMotion motion) {
        return caculateTwoPointsDis(motion.getX(0), motion.getY(0), motion.getX(1), motion.getY(1));
    }
}
