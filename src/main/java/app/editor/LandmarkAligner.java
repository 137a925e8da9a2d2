package app.editor;

import Jama.Matrix;

/**
 * Gauss-Newton refinement of the shape model parameters against detected points.
 */
public class LandmarkAligner {
    /** Damping added to the normal equations, so a flat direction of the model moves nothing. */
    private static final double DAMPING = 1e-6;

    /**
     * Runs the given number of steps, each solving J * delta = residual in the least-squares
     * sense and adding delta to params in place. The mean shape and basis columns at
     * templateIndices are matched with the target columns at landmarkIndices.
     */
    public static void iterativeFit(double[] params, ShapeSolver solver, double[][][] shapeBasis,
                                    double[][] meanShape, int[] templateIndices, double[][] target,
                                    int[] landmarkIndices, int iterations) {
        double[][] mean = columns(meanShape, templateIndices);
        double[][][] basis = new double[shapeBasis.length][][];
        for (int i = 0; i < shapeBasis.length; i++) {
            basis[i] = columns(shapeBasis[i], templateIndices);
        }
        double[][] points = columns(target, landmarkIndices);
        for (int step = 0; step < iterations; step++) {
            Matrix jacobian = new Matrix(solver.computeJacobian(mean, basis, params));
            double[] residual = solver.residualStep(params, mean, basis, points);
            Matrix jt = jacobian.transpose();
            Matrix normal = jt.times(jacobian).plus(Matrix.identity(params.length, params.length).times(DAMPING));
            Matrix delta = normal.solve(jt.times(new Matrix(residual, residual.length)));
            for (int i = 0; i < params.length; i++) {
                params[i] += delta.get(i, 0);
            }
        }
    }

    private static double[][] columns(double[][] matrix, int[] indices) {
        double[][] result = new double[matrix.length][indices.length];
        for (int r = 0; r < matrix.length; r++) {
            for (int c = 0; c < indices.length; c++) {
                result[r][c] = matrix[r][indices[c]];
            }
        }
        return result;
    }
}
