/*
 * Turns a face model's 72 detected points into the fitted and extended point set used by the
 * editor, and samples average colours from a bitmap. computeFaceLandmarks reads the detected
 * points and records the face's size and center. It builds a 68-point dense set with
 * toDenseLandmarks, fits a shape model to it through solver and state, and rebuilds the points
 * from that fit. It then overwrites selected points with detected coordinates and appends nine
 * derived points with extendLandmarks. The shared instance keeps state between calls, so each fit
 * starts from the previous one. The colour helpers copy the whole bitmap and average a clamped
 * rectangle of it.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.zalratec.funface.faceswap.FaceSwapeUtils;
import com.zalratec.funface.idl.FFFaceModelBase;
import com.zalratec.funface.idl.FFPoint;

import java.nio.IntBuffer;
import java.util.HashSet;

public class FaceLandmarks {
    /**
     * Marked volatile so that getInstance's double-checked locking never hands another thread a
     * reference to a partly built object.
     */
    public static volatile FaceLandmarks instance;
    /**
     * Shape-model parameters. They stay null until the first computeFaceLandmarks call and are
     * then reused, so later fits start from the last result.
     */
    public double[] state;
    public ShapeSolver solver;
    /**
     * Holds width and height, written by computeFaceLandmarks. getSize returns this same array, so
     * a caller holding it sees later updates.
     */
    public float[] size = new float[2];
    /**
     * Holds the face's center x and y, written by computeFaceLandmarks and returned as the same
     * array by getCenter.
     */
    public float[] center = new float[2];

    /**
     * Checks the field once without locking for speed, then again inside the lock so that two
     * racing threads cannot both create an instance.
     */
    public static FaceLandmarks getInstance() {
        if (instance == null) {
            synchronized (FaceLandmarks.class) {
                if (instance == null) {
                    instance = new FaceLandmarks();
                }
            }
        }
        return instance;
    }

    public FaceLandmarks() {
        initSolver();
    }

    public final void initSolver() {
        // The solver is sized by the number of entries in FaceTemplates.shapeBasis, so it must be
        // rebuilt if that basis changes length.
        solver = new ShapeSolver(FaceTemplates.shapeBasis.length);
    }

    /**
     * Returns null for a null model. Otherwise it needs getLandmark to answer for indices 0 to 71.
     * Row 0 of the result holds x and row 1 holds y, and each dense point is either copied from a
     * detected point or interpolated between detected points.
     */
    public double[][] toDenseLandmarks(FFFaceModelBase faceModel){
        if(faceModel == null) return null;
        int[][] landmarks = new int[2][72];
        for(int i=0;i<72;i++){
            Point landmark = faceModel.getLandmark(i);
            landmarks[0][i] = landmark.x;
            landmarks[1][i] = landmark.y;
        }

        double[][] denseLandmarks = new double[2][68];
        denseLandmarks[0][0] = landmarks[0][0];
        denseLandmarks[1][0] = landmarks[1][0];
        // Mixing in a float factor keeps the fraction. For example, x0 = 100 and x1 = 140 give 100
        // + 0.75 × 40 = 130.
        denseLandmarks[0][1] = denseLandmarks[0][0] + 0.75f*(landmarks[0][1] - landmarks[0][0]);
        denseLandmarks[1][1] = denseLandmarks[1][0] + 0.75f*(landmarks[1][1] - landmarks[1][0]);
        // Both operands are ints, so the midpoint is truncated: 101 and 104 give 102, not 102.5.
        denseLandmarks[0][2] = (landmarks[0][2] + landmarks[0][1])/2;
        denseLandmarks[1][2] = (landmarks[1][2] + landmarks[1][1])/2;
        denseLandmarks[0][3] = landmarks[0][2] + 0.2f *(landmarks[0][3] - landmarks[0][2]);
        denseLandmarks[1][3] = landmarks[1][2] + 0.2f *(landmarks[1][3] - landmarks[1][2]);
        denseLandmarks[0][4] = landmarks[0][3] + 0.1f*(landmarks[0][4] - landmarks[0][3]);
        denseLandmarks[1][4] = landmarks[1][3] + 0.1f*(landmarks[1][4] - landmarks[1][3]);
        denseLandmarks[0][5] = landmarks[0][4];
        denseLandmarks[1][5] = landmarks[1][4];
        denseLandmarks[0][6] = denseLandmarks[0][5] + 0.75f*(landmarks[0][5] - landmarks[0][4]);
        denseLandmarks[1][6] = denseLandmarks[1][5] + 0.75f*(landmarks[1][5] - landmarks[1][4]);
        denseLandmarks[0][7] = (landmarks[0][6] + landmarks[0][5])/2;
        denseLandmarks[1][7] = (landmarks[1][6] + landmarks[1][5])/2;
        denseLandmarks[0][8] = landmarks[0][6];
        denseLandmarks[1][8] = landmarks[1][6];
        // Dense points 16 down to 9 use the same fractions as points 1 to 7, in mirror order,
        // walking detected points 12 down to 6. Both sides meet at dense point 8, which is
        // detected point 6.
        denseLandmarks[0][16] = landmarks[0][12];
        denseLandmarks[1][16] = landmarks[1][12];
        denseLandmarks[0][15] = denseLandmarks[0][16] + 0.75f*(landmarks[0][11] - landmarks[0][12]);
        denseLandmarks[1][15] = denseLandmarks[1][16] + 0.75f*(landmarks[1][11] - landmarks[1][12]);
        denseLandmarks[0][14] = (landmarks[0][10] + landmarks[0][11])/2;
        denseLandmarks[1][14] = (landmarks[1][10] + landmarks[1][11])/2;
        denseLandmarks[0][13] = landmarks[0][10] + 0.2f *(landmarks[0][9] - landmarks[0][10]);
        denseLandmarks[1][13] = landmarks[1][10] + 0.2f *(landmarks[1][9] - landmarks[1][10]);
        denseLandmarks[0][12] = landmarks[0][9] + 0.1f*(landmarks[0][8] - landmarks[0][9]);
        denseLandmarks[1][12] = landmarks[1][9] + 0.1f*(landmarks[1][8] - landmarks[1][9]);
        denseLandmarks[0][11] = landmarks[0][8];
        denseLandmarks[1][11] = landmarks[1][8];
        denseLandmarks[0][10] = denseLandmarks[0][11] + 0.75f*(landmarks[0][7] - landmarks[0][8]);
        denseLandmarks[1][10] = denseLandmarks[1][11] + 0.75f*(landmarks[1][7] - landmarks[1][8]);
        denseLandmarks[0][9] = (landmarks[0][6] + landmarks[0][7])/2;
        denseLandmarks[1][9] = (landmarks[1][6] + landmarks[1][7])/2;
        // Dense points 17 to 26 are straight copies of detected points 22 to 26 and 39 to 43.
        denseLandmarks[0][17] = landmarks[0][22];
        denseLandmarks[1][17] = landmarks[1][22];
        denseLandmarks[0][18] = landmarks[0][23];
        denseLandmarks[1][18] = landmarks[1][23];
        denseLandmarks[0][19] = landmarks[0][24];
        denseLandmarks[1][19] = landmarks[1][24];
        denseLandmarks[0][20] = landmarks[0][25];
        denseLandmarks[1][20] = landmarks[1][25];
        denseLandmarks[0][21] = landmarks[0][26];
        denseLandmarks[1][21] = landmarks[1][26];
        denseLandmarks[0][22] = landmarks[0][39];
        denseLandmarks[1][22] = landmarks[1][39];
        denseLandmarks[0][23] = landmarks[0][40];
        denseLandmarks[1][23] = landmarks[1][40];
        denseLandmarks[0][24] = landmarks[0][41];
        denseLandmarks[1][24] = landmarks[1][41];
        denseLandmarks[0][25] = landmarks[0][42];
        denseLandmarks[1][25] = landmarks[1][42];
        denseLandmarks[0][26] = landmarks[0][43];
        denseLandmarks[1][26] = landmarks[1][43];
        // Points 27 to 29 are truncated midpoints of the detected pairs 47/56, 48/55 and 49/54.
        // Points 30 to 35 are copies, except 33, which is the midpoint of 51 and 52.
        denseLandmarks[0][27] = (landmarks[0][47] + landmarks[0][56])/2;
        denseLandmarks[1][27] = (landmarks[1][47] + landmarks[1][56])/2;
        denseLandmarks[0][28] = (landmarks[0][48] + landmarks[0][55])/2;
        denseLandmarks[1][28] = (landmarks[1][48] + landmarks[1][55])/2;
        denseLandmarks[0][29] = (landmarks[0][49] + landmarks[0][54])/2;
        denseLandmarks[1][29] = (landmarks[1][49] + landmarks[1][54])/2;
        denseLandmarks[0][30] = landmarks[0][57];
        denseLandmarks[1][30] = landmarks[1][57];
        denseLandmarks[0][31] = landmarks[0][50];
        denseLandmarks[1][31] = landmarks[1][50];
        denseLandmarks[0][32] = landmarks[0][51];
        denseLandmarks[1][32] = landmarks[1][51];
        denseLandmarks[0][33] = (landmarks[0][51] + landmarks[0][52])/2;
        denseLandmarks[1][33] = (landmarks[1][51] + landmarks[1][52])/2;
        denseLandmarks[0][34] = landmarks[0][52];
        denseLandmarks[1][34] = landmarks[1][52];
        denseLandmarks[0][35] = landmarks[0][53];
        denseLandmarks[1][35] = landmarks[1][53];
        // Dense points 36 to 47 copy a subset of detected points 13 to 37. Some detected indices
        // in that range, such as 15 and 19, are skipped.
        denseLandmarks[0][36] = landmarks[0][13];
        denseLandmarks[1][36] = landmarks[1][13];
        denseLandmarks[0][37] = landmarks[0][14];
        denseLandmarks[1][37] = landmarks[1][14];
        denseLandmarks[0][38] = landmarks[0][16];
        denseLandmarks[1][38] = landmarks[1][16];
        denseLandmarks[0][39] = landmarks[0][17];
        denseLandmarks[1][39] = landmarks[1][17];
        denseLandmarks[0][40] = landmarks[0][18];
        denseLandmarks[1][40] = landmarks[1][18];
        denseLandmarks[0][41] = landmarks[0][20];
        denseLandmarks[1][41] = landmarks[1][20];
        denseLandmarks[0][42] = landmarks[0][30];
        denseLandmarks[1][42] = landmarks[1][30];
        denseLandmarks[0][43] = landmarks[0][31];
        denseLandmarks[1][43] = landmarks[1][31];
        denseLandmarks[0][44] = landmarks[0][33];
        denseLandmarks[1][44] = landmarks[1][33];
        denseLandmarks[0][45] = landmarks[0][34];
        denseLandmarks[1][45] = landmarks[1][34];
        denseLandmarks[0][46] = landmarks[0][35];
        denseLandmarks[1][46] = landmarks[1][35];
        denseLandmarks[0][47] = landmarks[0][37];
        denseLandmarks[1][47] = landmarks[1][37];
        // Dense points 48 to 59 walk detected points 58 to 65 in a closed loop. Point 59 steps
        // from detected 65 back toward 58.
        denseLandmarks[0][48] = landmarks[0][58];
        denseLandmarks[1][48] = landmarks[1][58];
        denseLandmarks[0][49] = landmarks[0][58] + 0.7f*(landmarks[0][59] - landmarks[0][58]);
        denseLandmarks[1][49] = landmarks[1][58] + 0.7f*(landmarks[1][59] - landmarks[1][58]);
        denseLandmarks[0][50] = landmarks[0][59] + 0.6f*(landmarks[0][60] - landmarks[0][59]);
        denseLandmarks[1][50] = landmarks[1][59] + 0.6f*(landmarks[1][60] - landmarks[1][59]);
        denseLandmarks[0][51] = landmarks[0][60];
        denseLandmarks[1][51] = landmarks[1][60];
        denseLandmarks[0][52] = landmarks[0][60] + 0.4f*(landmarks[0][61] - landmarks[0][60]);
        denseLandmarks[1][52] = landmarks[1][60] + 0.4f*(landmarks[1][61] - landmarks[1][60]);
        denseLandmarks[0][53] = landmarks[0][61] + 0.3f*(landmarks[0][62] - landmarks[0][61]);
        denseLandmarks[1][53] = landmarks[1][61] + 0.3f*(landmarks[1][62] - landmarks[1][61]);
        denseLandmarks[0][54] = landmarks[0][62];
        denseLandmarks[1][54] = landmarks[1][62];
        denseLandmarks[0][55] = landmarks[0][62] + 0.3f*(landmarks[0][63] - landmarks[0][62]);
        denseLandmarks[1][55] = landmarks[1][62] + 0.3f*(landmarks[1][63] - landmarks[1][62]);
        denseLandmarks[0][56] = landmarks[0][63] + 0.4f*(landmarks[0][64] - landmarks[0][63]);
        denseLandmarks[1][56] = landmarks[1][63] + 0.4f*(landmarks[1][64] - landmarks[1][63]);
        denseLandmarks[0][57] = landmarks[0][64];
        denseLandmarks[1][57] = landmarks[1][64];
        denseLandmarks[0][58] = landmarks[0][64] + 0.6f*(landmarks[0][65] - landmarks[0][64]);
        denseLandmarks[1][58] = landmarks[1][64] + 0.6f*(landmarks[1][65] - landmarks[1][64]);
        denseLandmarks[0][59] = landmarks[0][65] + 0.7f*(landmarks[0][58] - landmarks[0][65]);
        denseLandmarks[1][59] = landmarks[1][65] + 0.7f*(landmarks[1][58] - landmarks[1][65]);
        // Each offset is 30% of the vector between a paired point (66/71, 67/70, 68/69), truncated
        // toward zero by the cast. A difference of 25 gives 7.5, which becomes 7.
        int x1 = (int) (0.3f*(landmarks[0][71] - landmarks[0][66]));
        int y1 = (int) (0.3f*(landmarks[1][71] - landmarks[1][66]));
        int x2 = (int) (0.3f*(landmarks[0][70] - landmarks[0][67]));
        int y2 = (int) (0.3f*(landmarks[1][70] - landmarks[1][67]));
        int x3 = (int) (0.3f*(landmarks[0][69] - landmarks[0][68]));
        int y3 = (int) (0.3f*(landmarks[1][69] - landmarks[1][68]));

        // A 4:3:3 weighted average with integer division. For example, 100×4 + 110×3 + 120×3 =
        // 1090, and 1090 / 10 gives 109.
        denseLandmarks[0][60] = (landmarks[0][58]*4 + landmarks[0][66]*3 + landmarks[0][71]*3)/10;
        denseLandmarks[1][60] = (landmarks[1][58]*4 + landmarks[1][66]*3 + landmarks[1][71]*3)/10;
        // Points 61 to 63 move detected 66 to 68 toward their partners, and points 65 to 67 move
        // the partners back by the same integer offsets. Each pair therefore closes in
        // symmetrically.
        denseLandmarks[0][61] = landmarks[0][66] + x1;
        denseLandmarks[1][61] = landmarks[1][66] + y1;
        denseLandmarks[0][62] = landmarks[0][67] + x2;
        denseLandmarks[1][62] = landmarks[1][67] + y2;
        denseLandmarks[0][63] = landmarks[0][68] + x3;
        denseLandmarks[1][63] = landmarks[1][68] + y3;
        denseLandmarks[0][64] = (landmarks[0][62]*4 + landmarks[0][68]*3 + landmarks[0][69]*3)/10;
        denseLandmarks[1][64] = (landmarks[1][62]*4 + landmarks[1][68]*3 + landmarks[1][69]*3)/10;
        denseLandmarks[0][65] = landmarks[0][69] - x3;
        denseLandmarks[1][65] = landmarks[1][69] - y3;
        denseLandmarks[0][66] = landmarks[0][70] - x2;
        denseLandmarks[1][66] = landmarks[1][70] - y2;
        denseLandmarks[0][67] = landmarks[0][71] - x1;
        denseLandmarks[1][67] = landmarks[1][71] - y1;

        return denseLandmarks;
    }

    // Copies the landmarks into a wider array and fills in nine derived points.
    public double[][] extendLandmarks(double[][] src, float offset){
        int row = src.length;
        // Only rows 0 and 1 are written below, at fixed columns 113 to 121. Those are exactly the
        // nine added columns when src has 113 columns; a wider src would have copied values
        // overwritten. Columns 90 and 91 are also read.
        int col = src[0].length+9;
        double[][] dst = new double[row][col];
        int h = src.length;
        int w = src[0].length;
        for(int i=0;i<h;i++){
            for(int j=0;j<w;j++){
                dst[i][j] = src[i][j];
            }
        }

        // The x coordinate is pushed outward in proportion to offset, and y is a 5:1 blend with no
        // truncation. For x62 = 200 and x48 = 230, offset 1 gives 200 − 30 × 2/3 = 180, and offset
        // 0.5 gives 190.
        dst[0][113] = dst[0][62] - (dst[0][48] - dst[0][62])*2.0/3*offset;
        dst[1][113] = (dst[1][62]*5 + dst[1][47])/6;
        dst[0][121] = dst[0][29] + (dst[0][29] - dst[0][15])*2.0/3*offset;
        dst[1][121] = (dst[1][29]*5 + dst[1][24])/6;
        dst[0][114] = dst[0][61] - (dst[0][28] - dst[0][27])/3.0*offset;
        dst[1][114] = (dst[1][61]*5 + dst[1][63])/6;
        dst[0][120] = dst[0][28] + (dst[0][60] - dst[0][61])/3.0*offset;
        dst[1][120] = (dst[1][28]*5 + dst[1][30])/6;
        dst[0][115] = dst[0][63] - (dst[0][30] - dst[0][90])/4.0*offset;
        dst[1][115] = (dst[1][63]*5 + dst[1][65])/6;
        dst[0][119] = dst[0][30] + (dst[0][91] - dst[0][63])/4.0*offset;
        dst[1][119] = (dst[1][30]*5 + dst[1][32])/6;
        dst[0][116] = dst[0][65] - (dst[0][10] - dst[0][65])/6.0*offset;
        dst[1][116] = (dst[1][65]*5 + dst[1][10])/6;
        dst[0][118] = dst[0][32] + (dst[0][32] - dst[0][10])/6.0*offset;
        dst[1][118] = (dst[1][32]*5 + dst[1][10])/6;
        // Point 117 shares point 10's x. Its y moves away from the midpoint of points 65 and 32 by
        // half the distance: y10 = 300 with both at 260 gives 320.
        dst[0][117] = dst[0][10];
        dst[1][117] = dst[1][10] + (dst[1][10] - (dst[1][65] + dst[1][32])/2)/2;
        return dst;
    }

    // Fits the shape model to the detected face, then overrides selected points with detected coordinates.
    public double[][] computeFaceLandmarks(FFFaceModelBase faceModel){
        // Interleaved storage: detected point i has x at 2i and y at 2i+1.
        int[] detectedXY = new int[144];
        for(int i=0;i<72;i++){
            Point landmark = faceModel.getLandmark(i);
            detectedXY[i*2] = landmark.x;
            detectedXY[i*2+1] = landmark.y;
        }
        // Width is the x distance between detected points 0 and 12 (indices 0 and 24). Height is
        // the y distance between points 6 and 24 (indices 13 and 49). For x0 = 100 and x12 = 300,
        // the width is 200 and the center x is 200.
        size[0] = Math.abs(detectedXY[24] - detectedXY[0])*1.0f;
        size[1] = Math.abs(detectedXY[49] - detectedXY[13])*1.0f;

        center[0] = (detectedXY[24] + detectedXY[0])/2.0f;
        center[1] = (detectedXY[49] + detectedXY[13])/2.0f;

        double[][] points = toDenseLandmarks(faceModel);
        if(points == null)
            points = FaceTemplates.defaultLandmarks;
        // The last argument to iterativeFit is 3 when the parameter vector has just been created
        // and 1 when an earlier fit's state is being reused.
        int shape = 0;
        if (this.state != null) {
            shape = 1;
        } else {
            this.state = this.solver.newParamVector();
            shape = 3;
        }

        // fitStep and iterativeFit both receive this.state, and buildAffineMatrix then reads it.
        // The three calls must stay in this order.
        this.solver.fitStep(
                FaceTemplates.meanShape, FaceTemplates.templateIndices,
                points, FaceTemplates.landmarkIndices, this.state);
        IterativeFit.iterativeFit(this.state, this.solver, FaceTemplates.shapeBasis,
                FaceTemplates.meanShape, FaceTemplates.templateIndices,
                points, FaceTemplates.landmarkIndices, shape);
        // Replaces the dense points with points generated from the mean shape, the basis and the
        // fitted state. The overrides below are applied to this new array.
        points = FaceSwapeUtils.buildAffineMatrix(FaceTemplates.meanShape, FaceTemplates.shapeBasis, this.state);

        // Detected coordinates take the place of model points here. For example, detectedXY[68] and
        // detectedXY[69] are detector point 34.
        points[0][20] = detectedXY[68];
        points[1][20] = detectedXY[69];
        points[0][53] = detectedXY[26];
        points[1][53] = detectedXY[27];
        points[0][64] = detectedXY[116];
        points[1][64] = detectedXY[117];
        // The x value is weighted 2:1 between detected point 58 and the truncated midpoint of
        // points 59 and 65. For 120, 130 and 110 this gives (240 + 120) / 3 = 120.
        points[0][89] = (detectedXY[116]*2 + (detectedXY[118] + detectedXY[130])/2)/3;
        points[1][89] = detectedXY[117];
        points[0][80] = detectedXY[118];
        points[1][80] = detectedXY[119];
        points[0][66] = (detectedXY[120]*2 + detectedXY[118])/3;
        points[1][66] = (detectedXY[121]*2 + detectedXY[119])/3;
        points[0][7] = detectedXY[120];
        points[1][7] = detectedXY[121];
        points[0][33] = (detectedXY[120]*2 + detectedXY[122])/3;
        points[1][33] = (detectedXY[121]*2 + detectedXY[123])/3;
        points[0][79] = detectedXY[122];
        points[1][79] = detectedXY[123];
        points[0][88] = (detectedXY[124]*2 + (detectedXY[122] + detectedXY[126])/2)/3;
        points[1][88] = detectedXY[125];
        points[0][31] = detectedXY[124];
        points[1][31] = detectedXY[125];
        points[0][82] = detectedXY[132];
        points[1][82] = detectedXY[133];
        points[0][87] = detectedXY[134];
        points[1][87] = detectedXY[135];
        points[0][81] = detectedXY[136];
        points[1][81] = detectedXY[137];
        points[0][84] = (detectedXY[142] + detectedXY[132])/2;
        points[1][84] = (detectedXY[143] + detectedXY[133])/2;
        points[0][40] = (detectedXY[140] + detectedXY[134])/2;
        points[1][40] = (detectedXY[141] + detectedXY[135])/2;
        points[0][83] = (detectedXY[138] + detectedXY[136])/2;
        points[1][83] = (detectedXY[139] + detectedXY[137])/2;
        points[0][86] = detectedXY[130];
        points[1][86] = detectedXY[131];
        points[0][41] = detectedXY[140];
        points[1][41] = detectedXY[141];
        // Points 8 and 42 both take detected point 64.
        points[0][8] = detectedXY[128];
        points[1][8] = detectedXY[129];
        points[0][42] = detectedXY[128];
        points[1][42] = detectedXY[129];
        points[0][85] = detectedXY[126];
        points[1][85] = detectedXY[127];

        // Uses offset 1.0, so the nine added points are pushed out twice as far as in the
        // templates from getLandmarkTemplate, which use 0.5.
        return extendLandmarks(points, 1.0f);
    }

    public float[] getCenter() {
        return center;
    }

    public float[] getSize() {
        return size;
    }

    /**
     * Returns 0 for a null bitmap. Otherwise it averages the box from detected point 71 as the
     * start corner to point 63 as the end corner.
     */
    public int averageColorOfFace(Bitmap bitmap, FFFaceModelBase faceModel) {
        if(bitmap == null) return 0;
        // face landmarks => rect
        faceModel.getLandmark(65);
        FFPoint topLeft = faceModel.getLandmark(71);
        faceModel.getLandmark(69);
        FFPoint bottomRight = faceModel.getLandmark(63);

        return averageColorInRect(bitmap, topLeft.clone(), bottomRight.clone());
    }

    /**
     * Start edges are clamped up to 0 and end edges down to the bitmap size, and an empty or
     * inverted box returns 0. Sums are kept in long because 255 times a large pixel count can
     * overflow an int.
     */
    public final int averageColorInRect(Bitmap bitmap, FFPoint pt1, FFPoint pt2) {
        if (bitmap == null) return 0;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int start_col = Math.max(0, pt1.x);
        int start_row = Math.max(0, pt1.y);
        int end_col = Math.min(width, pt2.x);
        int end_row = Math.min(height, pt2.y);

        IntBuffer buffer = IntBuffer.allocate(width * height);
        bitmap.copyPixelsToBuffer(buffer);
        int dots[] = buffer.array();
        long mean[] = new long[]{0, 0, 0};
        // For example, rows 10 to 20 and columns 5 to 15 give 10 × 10 = 100 pixels.
        int count = (end_row - start_row) * (end_col - start_col);
        if (count <= 0) return 0;
        for (int row = start_row; row < end_row; row++) {
            for (int col = start_col; col < end_col; col++) {
                int nPixel = dots[row * width + col];
                // Bits 16 to 23 go to mean[2] and bits 0 to 7 to mean[0], and the return swaps
                // them back into place. Pixel 0x00112233 averages to 0x332211, and alpha is
                // dropped.
                mean[2] += (nPixel & 0xff0000) >> 16;
                mean[1] += (nPixel & 0xff00) >> 8;
                mean[0] += nPixel & 0xff;
            }
        }
        mean[0] /= count;
        mean[1] /= count;
        mean[2] /= count;
        return (int) ((mean[0] << 16) + (mean[1] << 8) + (mean[2]));
    }

    /**
     * Averages the rectangle bounded by dense points 3, 13, 17 and 26 of the model's
     * toDenseLandmarks output.
     */
    public int averageColorOfModel(Bitmap bitmap, FFFaceModelBase faceModel) {
        double[][] landmarks = toDenseLandmarks(faceModel);
        return averageColorOfLandmarks(bitmap, landmarks);
    }

    /**
     * Returns the shared template array itself, so changes made by a caller affect every user.
     */
    public int[][] getTemplateTriangles() {
        return FaceTemplates.triangles;
    }

    public int averageColorOfLandmarks(Bitmap bitmap, double[][] landmarks) {
        if(bitmap == null) return 0;

        //face rect
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int x1 = (int) landmarks[0][17];
        int y1 = (int) landmarks[1][17];

        int x2 = (int) landmarks[0][26];
        int y2 = (int) landmarks[1][26];

        int x3 = (int) landmarks[0][3];
        int y3 = (int) landmarks[1][3];

        int x4 = (int) landmarks[0][13];
        int y4 = (int) landmarks[1][13];
        // Takes the innermost edges of the four points. Left is the larger x of points 17 and 3,
        // top is the larger y of 17 and 26, right is the smaller x of 26 and 13, and bottom is the
        // smaller y of 3 and 13.
        int start_col = Math.max(x1, x3);
        int start_row = Math.max(y1, y2);
        int end_col = Math.min(x2, x4);
        int end_row = Math.min(y3, y4);

        HashSet<Integer> pixelSet = new HashSet<>();
        // Clamps every edge into [0, width] or [0, height], so indexing stays inside the bitmap.
        // If start ≥ end, no pixel is read and 0 is returned.
        start_col = Math.max(0, Math.min(start_col, width));
        start_row = Math.max(0, Math.min(start_row, height));
        end_col = Math.max(0, Math.min(end_col, width));
        end_row = Math.max(0, Math.min(end_row, height));
        IntBuffer buffer = IntBuffer.allocate(width * height);
        bitmap.copyPixelsToBuffer(buffer);
        int dots[] = buffer.array();
        long mean[] = new long[]{0, 0, 0};
        // The channel handling below matches averageColorInRect, so both methods return colours in
        // the same byte order.
        int count = (end_row - start_row) * (end_col - start_col);
        if (count <= 0) return 0;
        for (int row = start_row; row < end_row; row++) {
            for (int col = start_col; col < end_col; col++) {
                int nPixel = dots[row * width + col];
                mean[2] += (nPixel & 0xff0000) >> 16;
                mean[1] += (nPixel & 0xff00) >> 8;
                mean[0] += nPixel & 0xff;
            }
        }
        mean[0] /= count;
        mean[1] /= count;
        mean[2] /= count;
        return (int) ((mean[0] << 16) + (mean[1] << 8) + (mean[2]));
    }

    /**
     * BitmapFactory.decodeResource returns null when the resource cannot be decoded, and the
     * colour methods then return 0.
     */
    public Bitmap loadBitmapResource(Context context, int resource) {
        return BitmapFactory.decodeResource(context.getResources(), resource);
    }

    /**
     * version must be non-null. "i-cl-72" and "i-cl-150" choose alternateTemplate, and anything
     * else chooses defaultTemplate. Either is extended with offset 0.5.
     */
    public double[][] getLandmarkTemplate(String version) {
        if (version.equals("i-cl-72") || version.equals("i-cl-150")) {
            return extendLandmarks(FaceTemplates.alternateTemplate, 0.5f);
        }
        return extendLandmarks(FaceTemplates.defaultTemplate, 0.5f);
    }

}
