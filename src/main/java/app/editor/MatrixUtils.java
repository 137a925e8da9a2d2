/*
 * Helpers for rectangular double[][] matrices, plus runtime-permission checks. Most operations
 * return null for a null or empty input instead of throwing, and take the column count from row 0.
 * add, subtract, multiply, scale and the slice methods build new arrays; the row-vector methods
 * return a shallow clone whose rows are shared with the input. multiply and scale go through
 * Jama.Matrix. The flatten methods write in row-major order, at index r*cols+c.
 */
package app.editor;

import Jama.Matrix;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class MatrixUtils
{
	public static double[][] add(final double[][] matrixA, final double matrixB[][])
	{
		if (matrixA == null || matrixA.length == 0 || matrixA[0] == null || matrixA[0].length == 0
				|| matrixB == null || matrixB.length == 0 || matrixB[0] == null || matrixB[0].length == 0)
			return null;
		// Shapes are compared only by row count and the first row's length.
		if (matrixA.length != matrixB.length || matrixA[0].length != matrixB[0].length)
			return null;

		final int rows = matrixA.length;
		final int cols = matrixA[0].length;

		double[][] res = new double[rows][cols];
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++)
				res[r][c] = matrixA[r][c] + matrixB[r][c];

		return res;
	}

	public static double[][] addRowVector(final double[][] matrixA, final double row[])
	{
		if (matrixA == null || matrixA.length == 0 || matrixA[0] == null || matrixA[0].length == 0
				|| row == null || row.length == 0)
			return null;

	   // clone copies only the outer array, so the row arrays are shared and the additions below
	   // also change matrixA.
	   double[][] matrixB = matrixA.clone();
		final int cols = matrixA[0].length;

		// This caps the row index: row r gets row[r] added to every column. For a 3x2 matrix and
		// row {1,2}, row 0 gains 1 per entry, row 1 gains 2, and row 2 is untouched.
		final int colsToModify = Math.min(row.length, matrixB.length);

		for (int r = 0; r < colsToModify; r++)
			for (int c = 0; c < cols; c++)
				matrixB[r][c] += row[r];

		return matrixB;
	}

	public static double[][] addRowVectorLimited(final double[][] matrixA, final int rowsToModify, final double row[])
	{
		if (matrixA == null || matrixA.length == 0 || matrixA[0] == null || matrixA[0].length == 0
				|| row == null || row.length == 0)
			return null;

		final double[][] matrixB = matrixA.clone();
		final int cols = matrixA[0].length;

		// This also caps at rowsToModify; zero or a negative value changes no rows.
		final int colsToModify = Math.min(Math.min(row.length, matrixB.length), rowsToModify);

		for (int r = 0; r < colsToModify; r++)
			for (int c = 0; c < cols; c++)
				matrixB[r][c] += row[r];

		return matrixB;
	}


	public static double[][] multiply(double[][] A, final double[][] B)
	{
		if (A == null || A.length == 0 || A[0] == null || A[0].length == 0
				|| B == null || B.length == 0 || B[0] == null || B[0].length == 0)
			return null;

		final int rowsA = A.length;
		final int colsA = A[0].length;

		final int rowsB = B.length;
		final int colsB = B[0].length;

		// resize A to rowsA x rowsB so the inner dimensions match
		if (colsA != rowsB)
		{
			// Extra columns of A are dropped and missing ones are zero-filled. A 2x3 A times a 2x2
			// B uses A's first two columns; a 2x1 A times a 3x2 B pads A to 2x3.
			double[][] padded = new double[rowsA][rowsB];
			for (int r = 0; r < rowsA; r++)
				for (int c = 0; c < Math.min(colsA, rowsB); c++)
					padded[r][c] = A[r][c];
			A = padded;
		}

		final Matrix a = new Matrix(A.clone(), rowsA, rowsB);
		final Matrix b = new Matrix(B.clone(), rowsB, colsB);

		// times returns a new rowsA x colsB matrix; A and B are not written.
		return a.times(b).getArray();
	}

	public static double[][] subtract(final double[][] A, final double[][] B)
	{
		if (A == null || A.length == 0 || A[0] == null || A[0].length == 0
				|| B == null || B.length == 0 || B[0] == null || B[0].length == 0)
			return null;

		// There is no shape check against B, so B must have at least A's rows and columns or
		// indexing throws.
		final int rows = A.length;
		final int cols = A[0].length;

		final double[][] res = new double[rows][cols];

		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++)
				res[r][c] = A[r][c] - B[r][c];

		return res;
	}

	public static double[][] scale(final double[][] A, final double k)
	{
		if (A == null || A.length == 0 || A[0] == null || A[0].length == 0)
			return null;

		final int rows = A.length;
		final int cols = A[0].length;

		final Matrix a = new Matrix(A.clone(), rows, cols);

		// Every entry is multiplied by k into a new array.
		return a.times(k).getArray();
	}

	public static double[][][] scaleSlices(final double[] weight, final double[][][] matrixOfMatrices)
	{
		if (weight == null || weight.length == 0 || matrixOfMatrices == null || matrixOfMatrices.length == 0 ||
				matrixOfMatrices[0] == null || matrixOfMatrices[0].length == 0 || matrixOfMatrices[0][0] == null || matrixOfMatrices[0][0].length == 0)
			return null;

		final int weightLength = weight.length;
		final int matricesLength = matrixOfMatrices.length;

		// Each slice needs exactly one weight; otherwise the method returns null.
		if (weightLength != matricesLength)
			return null;

		// Every slice is taken to have slice 0's shape.
		final int rows = matrixOfMatrices[0].length;
		final int cols = matrixOfMatrices[0][0].length;
		final int slices = matrixOfMatrices.length;

		final double[][][] result = new double[slices][rows][cols];

		for (int s = 0; s < matricesLength; s++)
			for (int r = 0; r < rows; r++)
				for (int c = 0; c < cols; c++)
					result[s][r][c] = matrixOfMatrices[s][r][c] * weight[s];

		return result;
	}

	public static double[][] sumSlices(final double[][][] matrixOfMatrices)
	{
		if (matrixOfMatrices == null || matrixOfMatrices.length == 0 || matrixOfMatrices[0] == null
				|| matrixOfMatrices[0].length == 0 || matrixOfMatrices[0][0] == null || matrixOfMatrices[0][0].length == 0)
			return null;

		final int sliceCount = matrixOfMatrices.length;
		final int rows = matrixOfMatrices[0].length;
		final int cols = matrixOfMatrices[0][0].length;

		final double[][] result = new double[rows][cols];

		// The sum is element-wise across slices: [[1,2]] plus [[3,4]] gives [[4,6]].
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++)
				for (int s = 0; s < sliceCount; s++)
					result[r][c] += matrixOfMatrices[s][r][c];

		return result;
	}

	public static void flattenIntoColumn(final double[][] matrix, final double[][] flatMatrix, final int col)
	{
		// There are no null or empty checks; flatMatrix needs at least rows*cols rows and more
		// than col columns.
		final int rows = matrix.length;
		final int cols = matrix[0].length;

		// A 2x2 matrix [[a,b],[c,d]] fills rows 0..3 of column col with a, b, c, d.
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++)
				flatMatrix[(r * cols) + c][col] = matrix[r][c];
	}

	public static double[] flatten(final double[][] matrix)
	{
		final int rows = matrix.length;
		// An empty outer array throws on matrix[0].
		final int cols = matrix[0].length;

		final double[] flatMatrix = new double[(rows * cols)];

		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++)
				flatMatrix[(r * cols) + c] = matrix[r][c];

		return flatMatrix;
	}

	public static float[] flattenToFloats(final double[][] matrix)
	{
		final int rows = matrix.length;
		final int cols = matrix[0].length;

		final float[] flatMatrix = new float[(rows * cols)];

		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++)
				flatMatrix[(r * cols) + c] = (float) matrix[r][c];

		return flatMatrix;
	}

	public static void printFloats(final float[] array)
	{
		if (array == null || array.length == 0)
			return;

		final StringBuilder builder = new StringBuilder();

		final int length = array.length;

		builder.append("\n[");
		for (int i = 0; i < length; i++)
		{
			builder.append(array[i]);
			builder.append(",");
		}
		builder.append("]");
	}

	public static void printMatrix(final double[][] matrix)
	{
		if (matrix == null || matrix.length == 0 || matrix[0] == null || matrix[0].length == 0)
			return;

		final StringBuilder builder = new StringBuilder();

		final int rows = matrix.length;
		final int cols = matrix[0].length;

		builder.append("\n[\n");
		for (int r = 0; r < rows; r++)
		{
			builder.append(" [");
			for (int c = 0; c < cols; c++)
			{
				builder.append(matrix[r][c]);
				builder.append(",");
			}
			builder.append("],\n");
		}
		builder.append("]");
	}

    public static boolean hasStoragePermission(final Context context) {
        // Runtime permissions start at API 23; on older versions grants happen at install, so the
        // method returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both write and read storage permissions must be granted.
            return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }

        return true;
    }

    public static boolean hasCameraPermission(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        }

        return true;
    }

}
