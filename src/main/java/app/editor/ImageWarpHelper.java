/*
 * Applies local warps to a row-major pixel array of w by h entries. Each warp copies a square
 * block around a point with cropBlock, transforms the block through CMTProcessor, and writes it
 * back with writeBlock. Pixels outside the image become 0 in the block, and 0 entries are never
 * written back. warpCurve enlarges around the start and end points and then calls warpSegment.
 * warpSegment derives points around the start-end segment and the control point, then calls
 * thinFace four times for a non-negative degree or twice for a negative one.
 */
package app.editor;

import android.graphics.Point;

import cn.garrilix.lib.filters.CMTProcessor;

public class ImageWarpHelper {

    /**
     * The block is 2r on a side with its top-left corner at (cx-r, cy-r), so the center sits at
     * (r, r) inside it. The degree is divided by 280; for example, 140 gives a level of 0.5.
     */
    public static void enlargeEye(int[] data, int w, int h, int cx, int cy, int r, int degree) {
        int size = r * 2;
        int l = cx - r;
        int t = cy - r;
        int to_r = r;
        int[] buf = cropBlock(data, w, h, l, t, size);
        float level = ((float) degree) / 280.0f;
        CMTProcessor.eyeEnlarge(buf, size, size, to_r, to_r, r, level);
        writeBlock(data, w, h, buf, l, t, size);
    }

    /**
     * Entries outside the image are 0; for example, left = -2 makes the first two columns of each
     * row 0. A size of 0 returns an empty array.
     */
    public static int[] cropBlock(int[] data, int w, int h, int left, int top, int size) {
        int rx;
        int x;
        int y;
        int[] buf = new int[(size * size)];
        for (y = 0; y < size; y++) {
            for (rx = 0; rx < size; rx++) {
                x = left + rx;
                int ry = top + y;
                if (x < 0 || ry < 0 || x >= w || ry >= h) {
                    buf[(y * size) + rx] = 0;
                } else {
                    buf[(y * size) + rx] = data[(ry * w) + x];
                }
            }
        }
        return buf;
    }

    public static void warpSegment(int[] data, int w, int h, int degree, Point start, Point end, Point control) {
        int x0 = start.x;
        int y0 = start.y;
        int x1 = end.x;
        int y1 = end.y;
        // Integer midpoint, truncated toward zero.
        int sumX = x0 + x1;
        int mx = sumX / 2;
        int sumY = y0 + y1;
        int my = sumY / 2;
        // control point pushed away from the midpoint of start and end
        int cx = ((control.x * 4) - mx) / 3;
        // This moves the control point 4/3 as far from the midpoint. For example, with control
        // (5,6) and midpoint (5,0), cx = (20-5)/3 = 5 and cy = (24-0)/3 = 8.
        int cy = ((control.y * 4) - my) / 3;
        // points half the start-end distance beyond start and end
        double halfDx = (x1 - x0) / 2.0d;
        double halfDy = (y0 - y1) / 2.0d;
        // Because halfDy is y0-y1, aA = start minus half of (end-start) and aB = end plus half.
        // For example, start (0,0) and end (10,0) give aA (-5,0) and aB (15,0).
        int aAx = (int) (x0 - halfDx);
        int aAy = (int) (y0 + halfDy);
        int aBx = (int) (x1 + halfDx);
        int aBy = (int) (y1 - halfDy);
        // projections of those points onto the line through the control point, parallel to start-end
        int projAx;
        int projAy;
        int projBx;
        int projBy;
        // The vertical and horizontal cases set the projections directly, which avoids dividing by
        // x0-x1 or y0-y1 when either is 0.
        if (x0 == x1) {
            projAx = cx;
            projAy = aAy;
            projBx = cx;
            projBy = aBy;
        } else if (y0 == y1) {
            projAx = aAx;
            projAy = cy;
            projBx = aBx;
            projBy = cy;
        } else {
            // Both coordinate differences are nonzero here, so k is finite and nonzero. When the
            // control point is straight above or below the midpoint, kAxis is taken as
            // perpendicular to the segment.
            double k = (double) (y0 - y1) / (x0 - x1);
            // slope of the line from the midpoint to the control point
            double kAxis;
            if (mx == cx) {
                kAxis = -1.0d / k;
            } else {
                kAxis = (my - cy) * 1.0f / (mx - cx);
            }
            // b is the intercept of y = kx + b through (cx, cy). projAx solves kx + b = kAxis*x +
            // (aAy - aAx*kAxis), which intersects that line with the line through aA of slope
            // kAxis.
            double b = cy - cx * k;
            double dk = k - kAxis;
            projAx = (int) (-(b - (aAy - aAx * kAxis)) / dk);
            projBx = (int) (-(b - (aBy - aBx * kAxis)) / dk);
            projBy = (int) (k * projBx + b);
            projAy = (int) (projAx * k + b);
        }
        // Each target lies 17/18 of the way from its projection to the control point. For example,
        // projAx 0 and cx 36 give 36 - 36/18 = 34.
        int targetAx = (int) (cx - (cx - projAx) / 18.0d);
        int targetAy = (int) (cy - (cy - projAy) / 18.0d);
        int targetBx = (int) (cx - (cx - projBx) / 18.0d);
        int targetBy = (int) (cy - (cy - projBy) / 18.0d);
        // Since sumX*4/2 is 2*sumX, or about 4*mx, the inner point sits about 1/5 of the way from
        // the midpoint to the control point. For example, sumX 20 and cx 30 give 14.
        int innerX = (sumX * 4 / 2 + cx) / 5;
        int innerY = (sumY * 4 / 2 + cy) / 5;
        // The quarter points lie 1/4 of the way from aA or aB toward their projections. The side
        // points are pushed a further 1/18 of their distance to the inner point, away from it.
        int quarterAx = (aAx * 3 + projAx) / 4;
        int quarterAy = (aAy * 3 + projAy) / 4;
        int sideAx = (int) (quarterAx - (innerX - quarterAx) / 18.0d);
        int sideAy = (int) (quarterAy - (innerY - quarterAy) / 18.0d);
        int quarterBx = (aBx * 3 + projBx) / 4;
        int quarterBy = (aBy * 3 + projBy) / 4;
        int sideBx = (int) (quarterBx - (innerX - quarterBx) / 18.0d);
        int sideBy = (int) (quarterBy - (innerY - quarterBy) / 18.0d);
        // For a negative degree, each projection is warped toward the reflection of its target
        // through the projection, away from the control point, with strength -degree. Otherwise
        // the two side points are warped with half the degree toward the point 2/3 of the way to
        // the inner point, then the projections are warped toward their targets with the full
        // degree.
        if (degree < 0) {
            int amount = -degree;
            thinFace(data, w, h, projAx, projAy, projAx * 2 - targetAx, projAy * 2 - targetAy, amount);
            thinFace(data, w, h, projBx, projBy, projBx * 2 - targetBx, projBy * 2 - targetBy, amount);
        } else {
            int innerX2 = innerX * 2;
            int innerY2 = innerY * 2;
            int half = degree / 2;
            thinFace(data, w, h, sideAx, sideAy, (innerX2 + sideAx) / 3, (innerY2 + sideAy) / 3, half);
            thinFace(data, w, h, sideBx, sideBy, (innerX2 + sideBx) / 3, (innerY2 + sideBy) / 3, half);
            thinFace(data, w, h, projAx, projAy, targetAx, targetAy, degree);
            thinFace(data, w, h, projBx, projBy, targetBx, targetBy, degree);
        }
    }

    public static void warpCurve(int[] data, int w, int h, Point start, Point end, Point control, int eye_degree, int warp_degree) {
        // Both eyes use half the horizontal start-end distance as the radius; for example, x
        // values 100 and 160 give 30.
        int br = Math.abs(start.x - end.x);
        enlargeEye(data, w, h, start.x, start.y, br / 2, eye_degree);
        enlargeEye(data, w, h, end.x, end.y, br / 2, eye_degree);
        // For a negative warp, the control point is replaced by the centroid of start, end and
        // control.
        if (warp_degree < 0) {
            Point centerPoint = new Point();
            centerPoint.y = ((start.y + end.y) + control.y) / 3;
            centerPoint.x = ((start.x + end.x) + control.x) / 3;
            warpSegment(data, w, h, warp_degree, start, end, centerPoint);
            return;
        }
        warpSegment(data, w, h, warp_degree, start, end, control);
    }

    /**
     * Only in-bounds entries with a nonzero value are copied, so zero pixels in the block,
     * including cropBlock's out-of-image padding, leave dst unchanged.
     */
    public static void writeBlock(int[] dst, int w, int h, int[] drc, int left, int top, int size) {
        for (int y = 0; y < size; y++) {
            for (int rx = 0; rx < size; rx++) {
                int x = left + rx;
                int ry = top + y;
                if (x >= 0 && ry >= 0 && x < w && ry < h) {
                    int off = (y * size) + rx;
                    if (drc[off] != 0) {
                        dst[(ry * w) + x] = drc[off];
                    }
                }
            }
        }
    }

    /**
     * The block is centered on (cx, cy) with half-side diff, the larger axis distance to (x, y).
     * xmove and ymove are in block coordinates; for example, cx 50 and x 64 with equal y give diff
     * 14 and xmove 16. The strength is degree/100*0.8, so 50 gives 0.4.
     */
    public static void thinFace(int[] data, int w, int h, int cx, int cy, int x, int y, int degree) {
        int diff = Math.max(Math.abs(x - cx), Math.abs(y - cy));
        int l = cx - diff;
        int t = cy - diff;
        int xmove = ((x - cx) / 7) + diff;
        int ymove = ((y - cy) / 7) + diff;
        int[] buf = cropBlock(data, w, h, l, t, diff * 2);
        CMTProcessor.thinEffect(buf, diff * 2, diff * 2, diff, diff, xmove, ymove, diff, ((float) degree) / 100.0f * 0.8f, 1);
        writeBlock(data, w, h, buf, l, t, diff * 2);
    }
}
