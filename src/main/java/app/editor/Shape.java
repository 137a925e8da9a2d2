/*
 * Holds a count and an array of indexed start-to-end point segments.
 */
package app.editor;

import android.graphics.PointF;

public class Shape {
    public int count;
    public Segment segments[];

    public class Segment {
        public int index;
        public PointF start;
        public PointF end;
    }
}
