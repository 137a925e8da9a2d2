/*
 * Builds open Android Path polylines that connect points from a list along fixed index sequences.
 * buildPaths checks the list size, then calls buildPath once per sequence and collects the results
 * in a fixed order. Each path starts at one point and draws straight segments through the listed
 * points, so each entry in the returned list always covers the same points.
 */
package app.editor;

import android.graphics.Path;

import com.zalratec.funface.idl.FFPoint;

import java.util.ArrayList;
import java.util.List;

public final class FacePathBuilder {
    /**
     * Moves to points[start], then adds a straight segment to each index in indexs in array order.
     * The path is never closed. An empty array gives a path holding only the starting move. An
     * index outside the list throws IndexOutOfBoundsException.
     */
    public static Path buildPath(List<FFPoint> points, int start, int[] indexs) {
        Path path = new Path();

        FFPoint point = points.get(start);
        path.moveTo(point.x, point.y);

        for (int index : indexs) {
            point = points.get(index);
            path.lineTo(point.x, point.y);
        }

        return path;
    }

    public static List<Path> buildPaths(List<FFPoint> points) {
        List<Path> paths = new ArrayList<Path>();

        // A null list or one with fewer than 72 points gives an empty list. The highest index used
        // below is 65, so any list this check accepts covers every lookup.
        if (points == null || points.size() < 72)
            return paths;

        // The order of these additions fixes each path's position in the returned list, which
        // holds 22 paths in all.
        paths.add(buildPath(points, 0, new int[]{22, 23, 24,
                25, 26, 47, 48,
                49, 50, 51, 52,
                53, 54, 55, 56, 39, 40,
                41, 42, 43}));

        paths.add(buildPath(points, 22, new int[]{29, 28,
                27, 26, 39, 46,
                45, 44, 43}));

        paths.add(buildPath(points, 22, new int[]{13, 14, 15,
                16, 17, 47, 56,
                30, 31, 32, 33,
                34, 43}));

        // A single-index entry like this one draws one segment, here from point 0 to point 13.
        paths.add(buildPath(points, 0, new int[]{13}));
        paths.add(buildPath(points, 53, new int[]{30}));
        paths.add(buildPath(points, 34, new int[]{12}));

        paths.add(buildPath(points, 1, new int[]{13, 20, 19,
                18, 17,
                50}));

        paths.add(buildPath(points, 30, new int[]{37, 36,
                35, 34, 11}));

        paths.add(buildPath(points, 20, new int[]{58, 59,
                60, 61, 62, 35}));

        paths.add(buildPath(points, 1, new int[]{50, 58,
                65, 64, 63, 62, 53, 11}));

        paths.add(buildPath(points, 3, new int[]{50}));
        paths.add(buildPath(points, 53, new int[]{9}));
        paths.add(buildPath(points, 3, new int[]{58}));
        paths.add(buildPath(points, 62, new int[]{9}));
        paths.add(buildPath(points, 4, new int[]{65}));
        paths.add(buildPath(points, 63, new int[]{8}));
        paths.add(buildPath(points, 49, new int[]{57, 52, 61}));
        paths.add(buildPath(points, 63, new int[]{7}));
        paths.add(buildPath(points, 54, new int[]{57, 51, 59}));
        paths.add(buildPath(points, 65, new int[]{5}));
        paths.add(buildPath(points, 64, new int[]{6}));
        // The last path runs through points 0 to 12 in sequence and then jumps to point 43.
        paths.add(buildPath(points, 0, new int[]{1, 2, 3,
                4, 5, 6,
                7, 8, 9,
                10, 11, 12,
                43}));

        return paths;
    }

}
