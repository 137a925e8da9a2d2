/*
 * Fits a projected shape model to target points. Index 0 of the parameter vector is scale, 1–3 are
 * rotation values that FaceSwapeUtils.rodrigues turns into a 3×3 matrix, 4–5 are translation, and
 * index 6 on holds one weight per shape. projectPoints builds the model's 2D points,
 * computeJacobian gives their derivatives by each parameter, and residualStep gives the flattened
 * difference to target points. fitStep seeds scale and translation from the spread and means of
 * samples and targets; it centres the samples on its first call and reuses them afterwards.
 */
package app.editor;

import Jama.Matrix;

import com.zalratec.funface.faceswap.FaceSwapeUtils;

/**
 * Least Squares Fit
 */
public class ShapeSolver {

    public int paramCount = 6;
    public int shapeCount;
    public double[][] centeredSamples;
    public double[] sampleMeans;

    public ShapeSolver(int shapeCount) {
        this.shapeCount = shapeCount;
        // Example: 10 shapes give 16 parameters, matching newParamVector's length.
        paramCount = 6 + shapeCount;
    }

    public double[][] projectPoints(double[][] initial, double[][][] shapes, double[] params) {

        double scale = params[0];
        double[] rotation = new double[]{params[1], params[2], params[3]};
        double[] translation = new double[]{params[4], params[5]};

        // The weight count comes from the length of params, not from paramCount.
        double[] shapeWeights = new double[params.length - 6];
        for (int i = 6; i < params.length; i++) {
            shapeWeights[i - 6] = params[i];
        }

        double[] rotationMatrix = new double[9];
        FaceSwapeUtils.rodrigues(rotation, rotationMatrix);

        double[][] rotationMatrix2d = new double[2][3];

        // The first six entries of the row-major 3×3 matrix are its top two rows, so projection
        // drops the third coordinate.
        for (int i = 0; i < 6; i++) {
            int ii = i / 3;
            int jj = i % 3;
            rotationMatrix2d[ii][jj] = rotationMatrix[i];
        }

        double[][] sp = MatrixUtils.sumSlices(MatrixUtils.scaleSlices(shapeWeights, shapes.clone()));

        // Computes scale · R2 · (initial + Σ weight_i · shape_i), then adds the translation as a
        // row vector.
        return MatrixUtils.addRowVector(MatrixUtils.scale(MatrixUtils.multiply(rotationMatrix2d, MatrixUtils.add(initial.clone(), sp)), scale), translation);
    }

    public double[] newParamVector() {
        return new double[paramCount];
    }

    /**
     * Writes only params 0, 4 and 5; rotation and shape weights are left as they were.
     * targetContainer and samplesContainer each need at least two rows, since the translation
     * reads rows 0 and 1 of both.
     */
    public void fitStep(double[][] samplesContainer, int[] samplesIndices, double[][] targetContainer, int[] targetIndices, double[] params) {
        // sample point
        if (this.centeredSamples == null || this.sampleMeans == null) {
            centeredSamples = new double[samplesContainer.length][samplesIndices.length];
            sampleMeans = new double[samplesContainer.length];
            int len = samplesIndices.length;
            int len2 = samplesContainer.length;

            for (int i = 0; i < len2; i++) {
                for (int j = 0; j < len; j++) {
                    centeredSamples[i][j] = samplesContainer[i][samplesIndices[j]];
                    sampleMeans[i] += centeredSamples[i][j];
                }
                sampleMeans[i] = sampleMeans[i] / len;
            }

            for (int i = 0; i < len2; i++) {
                for (int j = 0; j < len; j++) {
                    centeredSamples[i][j] = centeredSamples[i][j] - sampleMeans[i];
                }
            }
        }

        // separate points from container
        double[][] points;
        double[] pointsMean;

        // get points of the target

        points = new double[targetContainer.length][targetIndices.length];
        // calculate means
        pointsMean = new double[targetContainer.length];

        int len = targetIndices.length;
        int len2 = targetContainer.length;

        for (int i = 0; i < len2; i++) {
            for (int j = 0; j < len; j++) {
                points[i][j] = targetContainer[i][targetIndices[j]];
                pointsMean[i] += points[i][j];
            }
            pointsMean[i] = pointsMean[i] / len;
        }

        //center the points
        for (int i = 0; i < len2; i++) {
            for (int j = 0; j < len; j++) {
                points[i][j] = points[i][j] - pointsMean[i];
            }
        }

        Matrix vecPoints = new Matrix(points);

        // normF is the Frobenius norm, the square root of the sum of squared entries.
        double sum = vecPoints.normF();

        // The last sample row is left out, so for samples with x, y and z rows only x and y set
        // the scale.
        int ii = samplesContainer.length - 1;
        int jj = samplesIndices.length;

        double[][] muDouble = new double[ii][jj];

        for (int i = 0; i < ii; i++) {
            muDouble[i] = centeredSamples[i];
        }

        Matrix mVecMatrix = new Matrix(muDouble);

        double xSum = mVecMatrix.normF();
        // Example: targets that are the samples' x and y stretched twice about their mean give
        // beta 2.
        double beta = sum / xSum;

        double[] translation = new double[2];
        for (int i = 0; i < translation.length; i++) {
            // Example: a sample x mean of 10 and a target x mean of 20 give an x translation of
            // 10.
            translation[i] = pointsMean[i] - sampleMeans[i];
        }
        params[0] = beta;
        params[4] = translation[0];
        params[5] = translation[1];
    }

    public double[][] computeJacobian(double[][] initialShape, double[][][] shapes, double[] params) {

        double scale = params[0];
        double[] rotation = new double[]{params[1], params[2], params[3]};
        double translationX = params[4];
        double translationY = params[5];
        double translationZ = params[6];

        double[] shapeWeights = new double[params.length - 6];
        for (int i = 6; i < params.length; i++) {
            shapeWeights[i - 6] = params[i];
        }

        double[] rotationMatrix = new double[9];
        FaceSwapeUtils.rodrigues(rotation, rotationMatrix);

        double[][] rotationMatrix2d = new double[2][3];
        for (int i = 0; i < 6; i++) {
            int ii = i / 3;
            int jj = i % 3;
            rotationMatrix2d[ii][jj] = rotationMatrix[i];
        }

        double[][] sp = MatrixUtils.sumSlices(MatrixUtils.scaleSlices(shapeWeights, shapes));
        double[][] res = MatrixUtils.add(initialShape, sp);

        int len = initialShape[0].length;

        // One row per point coordinate, 2·len in all, and one column per parameter.
        double[][] jacobian = new double[len * 2][paramCount];
        // column 0: derivative by scale
        MatrixUtils.flattenIntoColumn(MatrixUtils.multiply(rotationMatrix2d, res), jacobian, 0);

        // numeric derivatives for the rotation params
        double dp, dpi;
        double[] paramsOffset;

        // Forward differences with step 0.001; multiplying by dpi, which is 1/dp, turns the change
        // into a slope.
        dp = 0.001;
        dpi = 1000;

        paramsOffset = new double[paramCount];
        paramsOffset[1] = dp;
        // compute for each rotation
        double[] pr = params.clone();
        pr[1] += paramsOffset[1];
        double[][] pp = MatrixUtils.subtract(projectPoints(initialShape, shapes, pr), projectPoints(initialShape, shapes, params));
        MatrixUtils.flattenIntoColumn(MatrixUtils.scale(pp, dpi), jacobian, 1);

        // Each rotation step removes the previous offset first, so only one rotation value differs
        // from params at a time.
        pr[1] -= dp;
        pr[2] += dp;
        pp = MatrixUtils.subtract(projectPoints(initialShape, shapes, pr), projectPoints(initialShape, shapes, params));
        MatrixUtils.flattenIntoColumn(MatrixUtils.scale(pp, dpi), jacobian, 2);

        pr[2] -= dp;
        pr[3] += dp;
        pp = MatrixUtils.subtract(projectPoints(initialShape, shapes, pr), projectPoints(initialShape, shapes, params));
        MatrixUtils.flattenIntoColumn(MatrixUtils.scale(pp, dpi), jacobian, 3);

        // Translation shifts every x by the same amount and every y by the same amount, so these
        // derivatives are constant 1 on the first and second halves of rows.
        for (int i = 0; i < len; i++) {
            jacobian[i][4] = 1.0;
        }
        for (int i = len; i < len * 2; i++) {
            jacobian[i][5] = 1.0;
        }

        // sc is 6, the first shape column; since projection is linear in each weight, scale · R2 ·
        // shape_i is that weight's exact derivative.
        int sc = paramCount - shapeCount;
        for (int i = 0; i < shapeCount; i++) {
            double[][] mult = MatrixUtils.multiply(rotationMatrix2d, shapes[i]);
            MatrixUtils.flattenIntoColumn(MatrixUtils.scale(mult, scale), jacobian, i + sc);
        }
        return jacobian;
    }

    /**
     * Returns model points minus projection, flattened; the length of p sets how many shape
     * weights are used.
     */
    public double[] residualStep(double[] p, double[][] initialShape, double[][][] shapes, double[][] modelPoints) {
        return MatrixUtils.flatten(MatrixUtils.subtract(modelPoints, projectPoints(initialShape, shapes, p)));
    }


}
