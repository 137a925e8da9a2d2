/*
 * Static helpers that convert between flat int arrays of x,y pairs and FFPoint lists, plus integer
 * point geometry: the angle at a vertex, midpoint, straight and Manhattan distance, vectors, dot
 * product and length.
 */
package app.editor;

import com.zalratec.funface.idl.FFPoint;
import com.zalratec.funface.idl.FFVector;

import java.util.ArrayList;
import java.util.List;

public class PointUtils {
    /**
     * An odd-length array drops its last value: 5 ints give 2 points. A null array gives null.
     */
    public static List<FFPoint> toPointList(int[] positions) {
        if (positions == null) {
            return null;
        }
        List<FFPoint> points = new ArrayList<>();
        for (int i = 0; i < positions.length / 2; ++i) {
            points.add(new FFPoint(positions[2 * i], positions[2 * i + 1]));
        }
        return points;
    }

    /**
     * Reverses toPointList: null stays null, and an empty list gives an empty array.
     */
    public static int[] toIntArray(List<FFPoint> pointList) {
        if (pointList == null) {
            return null;
        }
        if (pointList.isEmpty()) {
            return new int[0];
        }

        int[] positions = new int[pointList.size() * 2];
        for (int i = 0; i < pointList.size(); ++i) {
            FFPoint point = pointList.get(i);
            positions[i * 2] = point.x;
            positions[i * 2 + 1] = point.y;
        }
        return positions;
    }

    /**
     * The angle at p2 between the rays towards p1 and p3, in radians from 0 to π as acos returns.
     * It is NaN when p1 or p3 equals p2.
     */
    public static double angleAt(FFPoint p1, FFPoint p2, FFPoint p3) {
        FFVector v1 = vectorBetween(p2, p1);
        FFVector v2 = vectorBetween(p2, p3);
        return Math.acos(dotProduct(v1, v2) / (v1.getLength() * v2.getLength()));
    }

    public static FFPoint midpoint(FFPoint p1, FFPoint p2) {
        // Integer division truncates: (1,1) and (2,4) give (1,2).
        return new FFPoint((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
    }

    // get the distance between two points.
    public static int distance(FFPoint p1, FFPoint p2) {
        int dx = p1.x - p2.x;
        int dy = p1.y - p2.y;
        // Squares are taken in double so large coordinates cannot overflow int, and the result is
        // truncated: (0,0) to (3,4) gives 5, and (0,0) to (1,1) gives 1.
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }

    public static int manhattanDistance(FFPoint p1, FFPoint p2) {
        return Math.abs(p1.x - p2.x) + Math.abs(p1.y - p2.y);
    }

    public static FFVector vectorBetween(FFPoint from, FFPoint to) {
        return new FFVector(to.x - from.x, to.y - from.y);
    }

    public static double dotProduct(FFPoint p1, FFPoint p2) {
        return p1.x * p2.x + p1.y * p2.y;
    }

    public static double length(FFPoint p) {
        return Math.sqrt(p.x * p.x + p.y * p.y);
    }
}
