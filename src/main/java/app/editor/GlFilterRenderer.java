/*
 * Base for a GLES 2.0 filter pass that draws a quad as two indexed triangles. The constructor
 * calls init, which builds the program from the subclass shader strings and looks up the attribute
 * handles. draw uses the program, runs tasks queued through runOnDraw, binds vertexBuffer to the
 * position attribute, and draws if shouldDraw allows. It then disables the attributes and calls
 * onDrawEnd. Subclasses supply vertexBuffer before drawing.
 */
package app.editor;

import android.content.Context;
import android.opengl.GLES20;

import com.baidu.idl.facesdk.FaceInfo;
import com.zalratec.funface.display.SeResourcesInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.LinkedList;
import java.util.Queue;

public abstract class GlFilterRenderer {
    public Context context;

    public GlProgram program;

    public CropState frameSize;
    public int width;
    public int height;

    public int outputWidth;
    public int outputHeight;

    public Queue<Runnable> pendingTasks;
    public FloatBuffer textureBuffer;
    public FloatBuffer vertexBuffer;
    public ShortBuffer indexBuffer;

    /**
     * Two triangles, 0-1-2 and 0-2-3, that share the diagonal 0-2 and together cover the four quad
     * corners.
     */
    public short indices[] =
            {0, 1, 2, 0, 2, 3};
    public int positionHandle;
    public int texCoordHandle;

    public void init() {
        this.context = AppContext.getContext();
        pendingTasks = new LinkedList<Runnable>();

        // Two bytes per short, in a direct buffer in native order as GL needs. The position is
        // reset to 0 so GL reads from the first index.
        indexBuffer = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        indexBuffer.put(indices);
        indexBuffer.position(0);

        program = new GlProgram();
        program.build(getFragmentShader(), getVertexShader());

        positionHandle = program.getAttribLocation("vPosition");
        texCoordHandle = program.getAttribLocation("inputTextureCoordinate");
    }

    /**
     * init runs here, so a subclass's getVertexShader and getFragmentShader are called before that
     * subclass's own field initializers.
     */
    public GlFilterRenderer() {
        init();
    }

    public void applyResource(SeResourcesInfo.MsSubResourcesInfo data) {
    }

    public void runPendingTasks() {
        // The lock is held while the tasks run, so a runOnDraw call from another thread waits
        // until the queue is drained.
        synchronized (pendingTasks) {
            while (!pendingTasks.isEmpty()) {
                pendingTasks.poll().run();
            }
        }
    }

    public void setFrameSize(int w, int h, CropState cropState) {
        this.outputWidth = w;
        this.outputHeight = h;
        this.frameSize = cropState;
        // For 90 and 270 the preview dimensions swap: a 1280×720 preview at 90 gives width 720 and
        // height 1280.
        if (cropState.orientation == 90 || cropState.orientation == 270) {
            this.width = cropState.previewHeight;
            this.height = cropState.previewWidth;
        } else {
            this.width = cropState.previewWidth;
            this.height = cropState.previewHeight;
        }
    }

    public void draw(int texId, float[] vertex, float[] coord, FaceInfo info) {
        program.use();
        runPendingTasks();

        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        // The attributes are disabled and onDrawEnd is called even when a subclass skips the draw.
        if (shouldDraw(texId, vertex, coord, info)) {
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        }

        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);

        onDrawEnd();

    }

    public boolean shouldDraw(int texId, float[] vertex, float[] coord,
                                 FaceInfo info) {
        return true;
    }

    public void onDrawEnd() {
    }

    public void setOutputSize(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
    }

    public void runOnDraw(final Runnable runnable) {
        synchronized (pendingTasks) {
            pendingTasks.add(runnable);
        }
    }

    public abstract String getVertexShader();

    public abstract String getFragmentShader();
}
