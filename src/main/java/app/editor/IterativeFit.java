/*
 * Fits a parameter vector in place by Gauss-Newton iterations. The targets, matrix and tensor are
 * first cut down to the selected column indices. Each round asks the solver for residuals and
 * stops if their squared sum is tiny or has stopped changing. Otherwise it solves the normal
 * equations JᵀJ·step = Jᵀr with JAMA and adds the step to params.
 */
package app.editor;

import Jama.Matrix;

public class IterativeFit {
    public static void iterativeFit(double[] params, ShapeSolver faceFitter, double[][][] tensor, double[][] matrix, int[] columns, double[][] targets, int[] targetColumns, int iterations) {
        int targetRows = targets.length;
        int targetCount = targetColumns.length;
        // Keeps only the columns listed in targetColumns, in that order; a repeated index copies
        // the same column twice.
        double[][] selectedTargets = new double[targetRows][targetCount];
        for (int row = 0; row < targetRows; ++row) {
            for (int col = 0; col < targetCount; ++col) {
                selectedTargets[row][col] = targets[row][targetColumns[col]];
            }
        }
        int matrixRows = matrix.length;
        int columnCount = columns.length;
        double[][] selectedMatrix = new double[matrixRows][columnCount];
        for (int row = 0; row < matrixRows; ++row) {
            for (int col = 0; col < columnCount; ++col) {
                selectedMatrix[row][col] = matrix[row][columns[col]];
            }
        }
        // The row count is taken from layer 0 and used for every layer.
        int depth = tensor.length;
        int tensorRows = tensor[0].length;
        double[][][] selectedTensor = new double[depth][tensorRows][columnCount];
        for (int col = 0; col < columnCount; ++col) {
            for (int layer = 0; layer < depth; ++layer) {
                for (int row = 0; row < tensorRows; ++row) {
                    selectedTensor[layer][row][col] = tensor[layer][row][columns[col]];
                }
            }
        }
        // -1 can never be near a sum of squares, so the stall test cannot stop the first round.
        double previousError = -1.0;
        int iteration = 0;
        while (iteration < iterations) {
            double[] residuals = faceFitter.residualStep(params, selectedMatrix, selectedTensor, selectedTargets);
            double error = 0.0;
            for (int k = 0; k < residuals.length; ++k) {
                error += residuals[k] * residuals[k];
            }
            // stop once the squared residual is small or no longer changes
            if (error < 1.0E-6 || Math.abs(error - previousError) < 1.0E-6) break;
            double[][] jacobian = faceFitter.computeJacobian(selectedMatrix, selectedTensor, params);
            int paramCount = jacobian[0].length;
            // gradient holds Jᵀr: each column of the Jacobian summed against the matching
            // residuals.
            double[] gradient = new double[paramCount];
            for (int row = 0; row < jacobian.length; ++row) {
                for (int col = 0; col < paramCount; ++col) {
                    gradient[col] += jacobian[row][col] * residuals[row];
                }
            }
            // JAMA's solve throws when JᵀJ is singular, which ends the fit with an exception; the
            // transpose turns the column result into a 1×n array read as step[0].
            double[][] step = new Matrix(jacobian).transpose().times(new Matrix(jacobian)).solve(new Matrix(gradient, paramCount)).transpose().getArray();
            for (int k = 0; k < params.length; ++k) {
                params[k] += step[0][k];
            }
            ++iteration;
            previousError = error;
        }
    }
}
