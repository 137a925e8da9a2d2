/*
 * Base for GLES20 face-effect filters that each draw one indexed quad, made of two triangles, with
 * a shader program built at construction. Subclasses supply the shader sources and may override
 * getResourceKey, setResources, shouldDraw and afterDraw. draw first makes the program current,
 * then runs tasks that other threads queued with queueOnDraw, binds vertexBuffer and issues the
 * draw only if shouldDraw agrees. Because the constructor calls init, an instance must be created
 * on a thread with a current GL context, and after MotionSticker has a context.
 */
package app.editor;

import android.content.Context;
import android.opengl.GLES20;

import com.baidu.idl.facesdk.FaceInfo;
import com.zalratec.motionstickerlib.display.MsResourcesInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.LinkedList;
import java.util.Queue;

public abstract class BaseFaceFilter {

    // Opengl 顶点坐标绘制顺序
    public short[] indices = new short[] {
            0, 1, 2, 0, 2, 3
    };

    /** 三角形顶点的顺序缓冲器 */
    public ShortBuffer indexBuffer;
    /** 顶点坐标缓冲器 */
    public FloatBuffer vertexBuffer;
    /** 纹理坐标缓冲器 */
    public FloatBuffer textureBuffer;
    /** GLSL Program */
    public GlProgram program;

    /**
     * Tasks queued from any thread and run on the GL thread at the start of the next draw. The
     * queue object itself serves as the lock.
     */
    public Queue<Runnable> runOnDraw;

    /** 上下文 */
    public Context context;
    /** 顶点坐标的属性句柄 */
    public int positionHandle;
    /** 纹理坐标属性句柄 */
    public int texCoordHandle;
    /** 输出帧宽度，根据旋转角度来判断哪个长，哪个宽 */
    public int outputWidth;
    /** 输出帧高度 */
    public int outputHeight;
    /** 视图宽度 */
    public int surfaceWidth;
    /** 视图高度 */
    public int surfaceHeight;
    /** GL 帧信息 */
    public EditSettings frameInfo;

    public BaseFaceFilter() {
        // init runs from the base constructor, before subclass field initializers. Overrides of
        // getFragmentShader and getVertexShader therefore must not depend on subclass fields.
        init();
    }

    public int getProgramId() {
        return program.getProgramId();
    }

    public void init() {
        context = MotionSticker.getInstance().getContext();
        runOnDraw = new LinkedList<>();
        // Direct buffer in native byte order with 2 bytes per short, so the 6 indices take 12
        // bytes that GL reads straight from native memory.
        ByteBuffer indexBuffer0 = ByteBuffer.allocateDirect(indices.length * 2);
        indexBuffer0.order(ByteOrder.nativeOrder());
        indexBuffer = indexBuffer0.asShortBuffer();
        indexBuffer.put(indices);
        // Rewind the buffer so that glDrawElements reads from the first index.
        indexBuffer.position(0);
        program = new GlProgram();
        program.build(getFragmentShader(), getVertexShader());

        // These attribute names must match the ones declared in each subclass's vertex shader;
        // otherwise the handle is not valid for the attribute calls in draw.
        positionHandle = program.getAttribLocation("vPosition");
        texCoordHandle = program.getAttribLocation("inputTextureCoordinate");
    }

    /**
     * 根据帧信息调整输出帧大小。
     */
    public void setFrameSize(final int viewWidth, final int viewHeight, final EditSettings frameInfo) {
        surfaceWidth = viewWidth;
        surfaceHeight = viewHeight;
        this.frameInfo = frameInfo;
        //确定输出图像大小
        if (frameInfo.orientation == 90 || frameInfo.orientation == 270) {
            outputWidth = frameInfo.previewWidth;
            outputHeight = frameInfo.previewHeight;
        } else {
            outputWidth = frameInfo.previewHeight;
            outputHeight = frameInfo.previewWidth;
        }
    }

    public void setViewSize(int w, int h) {
        surfaceWidth = w;
        surfaceHeight = h;
    }

    public abstract String getFragmentShader();

    public abstract String getVertexShader();

    public String getResourceKey() {
        return null;
    }

    public void setResources(final MsResourcesInfo.MsSubResourcesInfo mrs) {

    }

    public boolean shouldDraw(int index, float[] faceVertices, float[] modelVertices, FaceInfo mFaceInfo) {
        return true;
    }

    public void afterDraw() {

    }

    public void draw(int index, float[] faceCoords, float[] modelCoords, FaceInfo mFaceInfo) {
        program.use();
        // Pending tasks run after program.use, so any uniforms they set apply to this filter's
        // program.
        runPendingOnDraw();
        // 启用顶点的句柄
        GLES20.glEnableVertexAttribArray(positionHandle);
        // 顶点坐标
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0,
                vertexBuffer);

        // When shouldDraw returns false, the quad is skipped. The attributes are still disabled
        // and afterDraw still runs.
        if (shouldDraw(index, faceCoords, modelCoords, mFaceInfo)) {
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length,
                    GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        }
        // 禁止顶点数组的句柄
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
        afterDraw();
    }

    public void runPendingOnDraw() {
        // The lock is held while tasks run, so a queueOnDraw from another thread waits until the
        // whole queue has drained.
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                Runnable runnable = runOnDraw.poll();
                runnable.run();
            }
        }
    }

    public void queueOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.add(runnable);
        }
    }

    public void release() {
    }


}
