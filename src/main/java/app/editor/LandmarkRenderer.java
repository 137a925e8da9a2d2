package app.editor;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the edges of the fitted face mesh as green lines, to check the fit. Call on the GL
 * thread.
 */
public class LandmarkRenderer {
    private static final String VERTEX = "attribute vec2 vPosition;\n"
            + "void main() {\n"
            + "    gl_Position = vec4(vPosition, 0.0, 1.0);\n"
            + "}\n";
    private static final String FRAGMENT = "precision mediump float;\n"
            + "void main() {\n"
            + "    gl_FragColor = vec4(0.0, 1.0, 0.0, 1.0);\n"
            + "}\n";

    private final GlProgram program = new GlProgram();
    private int[][] indices;
    private double[][] vertices;
    private int viewWidth;
    private int viewHeight;

    public LandmarkRenderer(Context context) {
        program.build(FRAGMENT, VERTEX);
    }

    public void setIndices(int[][] indices) {
        this.indices = indices;
    }

    /**
     * Mesh points in image pixels, row 0 x and row 1 y.
     */
    public void setVertices(double[][] vertices) {
        this.vertices = vertices;
    }

    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /**
     * The points are already in clip space, so the matrix is not applied.
     */
    public void draw(float[] mvpMatrix) {
        if (indices == null || vertices == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        FloatBuffer lines = ByteBuffer.allocateDirect(indices.length * 6 * 2 * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        for (int[] triangle : indices) {
            for (int i = 0; i < 3; i++) {
                put(lines, triangle[i]);
                put(lines, triangle[(i + 1) % 3]);
            }
        }
        lines.position(0);
        program.use();
        int position = program.getAttribLocation("vPosition");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, lines);
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, indices.length * 6);
        GLES20.glDisableVertexAttribArray(position);
    }

    private void put(FloatBuffer buffer, int index) {
        buffer.put((float) (vertices[0][index] / viewWidth * 2 - 1));
        buffer.put((float) (1 - vertices[1][index] / viewHeight * 2));
    }
}
