package com.zalratec.funface.faceswap;

import app.editor.MatrixUtils;

public class FaceSwapeUtils {
    static {
        // The native rodrigues method is resolved from this library when the class is first
        // loaded, so loading fails here if the library is absent.
        System.loadLibrary("opencvUtils");
    }
    public static native void rodrigues(double[] rvec, double[] rmat);

    /**
     * Builds the shape from the mean shape, the PCA basis and the parameters.
     *
     * @param param scale (index 0), rotation vector (1-3), x and y translation (4-5) and the PCA coefficients from index 6 on
     * @return the scaled, rotated and translated shape
     */
    public static  double[][] buildAffineMatrix(double[][] mean,double[][][]PCA,double[]param)
    {
        double scale = param[0];
        double[] r = new double[] { param[1], param[2], param[3] };
        double[] t = new double[] { param[4], param[5] };
        double[] alpha = new double[param.length - 6];
        for (int i = 6; i < param.length; ++i) {
            alpha[i - 6] = param[i];
        }
        double[] R = new double[9];
        // R comes back as 9 values in row-major order: index 5 goes to row 1, column 2.
        rodrigues(r, R);
        double[][] rotate = new double[3][3];
        for(int i=0;i<9;++i){
            int row=i/3;
            int col=i%3;
            rotate[row][col]=R[i];
        }

        double[][] sim =  MatrixUtils.sumSlices(MatrixUtils.scaleSlices(alpha, PCA.clone()));
        sim= MatrixUtils.add(mean.clone(),sim);
        sim= MatrixUtils.multiply(rotate,sim);
        sim= MatrixUtils.scale(sim,scale);
        sim= MatrixUtils.addRowVectorLimited(sim,2,t);
        return sim;
    }

}
