package app.editor;

/**
 * The face shape model the landmark fit works with: a flat mean face of 113 points (x, y, z rows,
 * face width about 2, y downwards), its shape basis, the triangles of its mesh and the template
 * texture coordinates. Points 0-67 follow the 68-point layout of FaceLandmarks.toDenseLandmarks
 * (jaw, brows, nose, eyes, mouth); points 68-112 ring the face. This is a plain model, built from
 * simple curves, standing in for the product's measured one.
 */
public class FaceTemplates {
    public static final int POINT_COUNT = 113;
    private static final int RING_START = 68;

    /** Mean face, 3 x 113. */
    public static final double[][] meanShape = new double[3][POINT_COUNT];
    /** Shape basis: one vertical stretch of the mean face. */
    public static final double[][][] shapeBasis = new double[1][3][POINT_COUNT];
    /** Mean-face points matched against the detected points. */
    public static final int[] templateIndices = new int[RING_START];
    /** Dense detected points matched with templateIndices, in the same order. */
    public static final int[] landmarkIndices = new int[RING_START];
    /** Dense points used when a model gives none: the mean face in a 200 x 200 image. */
    public static final double[][] defaultLandmarks = new double[2][RING_START];
    /** Mesh triangles: a fan from the nose tip over the outer ring. */
    public static final int[][] triangles = new int[POINT_COUNT - RING_START][];
    /** Texture coordinates (0..1) of every point, for local and cloud models. */
    public static final double[][] defaultTemplate = new double[2][POINT_COUNT];
    public static final double[][] alternateTemplate = defaultTemplate;

    static {
        // Jaw 0-16, lower half of an ellipse from left to right.
        for (int i = 0; i <= 16; i++) {
            double t = Math.PI * i / 16;
            set(i, -0.9 * Math.cos(t), 0.95 * Math.sin(t));
        }
        // Brows 17-21 and 22-26.
        for (int i = 0; i < 5; i++) {
            set(17 + i, -0.7 + 0.1375 * i, -0.45);
            set(22 + i, 0.15 + 0.1375 * i, -0.45);
        }
        // Nose bridge 27-30 and nostrils 31-35.
        for (int i = 0; i < 4; i++) {
            set(27 + i, 0, -0.3 + 0.15 * i);
        }
        for (int i = 0; i < 5; i++) {
            set(31 + i, -0.2 + 0.1 * i, 0.25);
        }
        // Eyes 36-41 and 42-47, mouth outline 48-59 and inner lips 60-67.
        ellipse(36, 6, -0.4, -0.25, 0.18, 0.07);
        ellipse(42, 6, 0.4, -0.25, 0.18, 0.07);
        ellipse(48, 12, 0, 0.55, 0.35, 0.15);
        ellipse(60, 8, 0, 0.55, 0.25, 0.06);
        // Outer ring 68-112, around forehead and cheeks.
        ellipse(RING_START, POINT_COUNT - RING_START, 0, -0.1, 1.0, 1.2);

        for (int i = 0; i < POINT_COUNT; i++) {
            shapeBasis[0][1][i] = 0.1 * meanShape[1][i];
            defaultTemplate[0][i] = (meanShape[0][i] + 1.0) / 2.0;
            defaultTemplate[1][i] = (meanShape[1][i] + 1.3) / 2.5;
        }
        for (int i = 0; i < RING_START; i++) {
            templateIndices[i] = i;
            landmarkIndices[i] = i;
            defaultLandmarks[0][i] = (meanShape[0][i] + 1.0) * 100;
            defaultLandmarks[1][i] = (meanShape[1][i] + 1.0) * 100;
        }
        int ring = POINT_COUNT - RING_START;
        for (int i = 0; i < ring; i++) {
            triangles[i] = new int[]{30, RING_START + i, RING_START + (i + 1) % ring};
        }
    }

    private static void set(int index, double x, double y) {
        meanShape[0][index] = x;
        meanShape[1][index] = y;
    }

    private static void ellipse(int start, int count, double cx, double cy, double rx, double ry) {
        for (int i = 0; i < count; i++) {
            double t = 2 * Math.PI * i / count;
            set(start + i, cx - rx * Math.cos(t), cy - ry * Math.sin(t));
        }
    }
}
