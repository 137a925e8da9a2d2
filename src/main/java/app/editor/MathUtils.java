/*
 * Small numeric helpers: a sign test with a tolerance band around zero, and the max and min of
 * three ints.
 */
package app.editor;

public class MathUtils {
    public static int sign(double a) {
        // Values in [-1e-12, 1e-13] give 0. For example, 5e-14 gives 0 and -5e-12 gives -1.
        return a > 1e-13 ? 1 : ((a < -1e-12 ? -1 : 0));
    }

    public static int maxOf3(int a, int b, int c) {
        return c > (a > b ? a : b) ? c : (a > b ? a : b);
    }

    public static int minOf3(int a, int b, int c) {
        return c < (a < b ? a : b) ? c : (a < b ? a : b);
    }
}
