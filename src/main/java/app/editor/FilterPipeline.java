/*
 * Renders each camera texture frame through a chain of GL stages: a base effect used only for
 * still captures, a beauty effect, up to five per-face filter chains and a motion sticker stage.
 * draw can render into an offscreen framebuffer, whose texture getTargetId returns, and it ends by
 * rebinding the default framebuffer. requestCapture marks a capture, and the next draw reads the
 * pixels and posts a flipped Bitmap through CameraHandler. The stages do nothing until init has
 * run.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.opengl.GLES20;

import com.baidu.idl.facesdk.FaceInfo;
import com.zalratec.motionstickerlib.display.CameraGLSurfaceView;
import com.zalratec.motionstickerlib.display.MsResourcesInfo;

import java.nio.IntBuffer;

public class FilterPipeline {
    public BaseFaceFilter baseEffect;
    /**
     * Set by requestCapture and cleared by captureFrame once the pixels are read, so each request
     * yields one capture.
     */
    public boolean captureRequested = false;
    public CameraGLSurfaceView.CaptureCallback captureListener;
    public BaseFaceFilter faceEffect;
    /**
     * Holds one chain per tracked face, filled by init; faces beyond the fifth get no chain.
     */
    public FilterChain[] faceEffects = new FilterChain[5];
    public int height;
    public MotionStickerManager postEffect;
    public FrameBuffer renderTarget;
    /**
     * Cleared by resize, so the next draw rebuilds renderTarget at the new size.
     */
    public boolean targetCreated;
    public int width;

    // Reads the current framebuffer, flips it vertically and hands it to the capture listener
    public final void captureFrame() {
        // glReadPixels reads whatever framebuffer is bound. draw binds framebuffer 0 and draws the
        // base effect into it just before this call.
        if (this.captureRequested) {
            int pixelCount = this.width * this.height;
            // Allocates one int per RGBA pixel, width * height in total; copyPixelsFromBuffer
            // copies the bytes unchanged.
            IntBuffer pixels = IntBuffer.allocate(pixelCount);
            GLES20.glReadPixels(0, 0, this.width, this.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            final Bitmap rawBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
            rawBitmap.copyPixelsFromBuffer(pixels);
            final Bitmap flippedBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(flippedBitmap);
            Matrix matrix = new Matrix();
            // GL rows start at the bottom and Bitmap rows at the top. Translating by -h/2, scaling
            // y by -1 and translating back by h/2 maps row y to h - y. With h = 100, row 0 goes to
            // -50, then 50, then 100.
            matrix.setTranslate(0.0f, ((float) (-this.height)) / 2.0f);
            matrix.postScale(1.0f, -1.0f);
            matrix.postTranslate(0.0f, ((float) this.height) / 2.0f);
            canvas.drawBitmap(rawBitmap, matrix, null);
            rawBitmap.recycle();
            // Kept in a local so the callback reaches the listener of this request. The field is
            // cleared afterwards only if no newer request has replaced it.
            final CameraGLSurfaceView.CaptureCallback listener = this.captureListener;
            CameraHandler.getInstance().post(new Runnable() {
                public void run() {
                    listener.onCaptured(flippedBitmap);
                    if (FilterPipeline.this.captureListener == listener) {
                        FilterPipeline.this.captureListener = null;
                    }
                }
            });
            this.captureRequested = false;
        }
    }

    public void draw(int textureId, float[] vertexMatrix, float[] textureMatrix, boolean renderToTarget) {
        int faceIndex = 0;
        // A zero texture, or a zero size before resize or onSizeChanged, skips the whole frame.
        if (textureId != 0 && this.width != 0 && this.height != 0) {
            if (this.captureRequested) {
                BaseFaceFilter baseFaceFilter = this.baseEffect;
                if (baseFaceFilter != null) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    baseFaceFilter.draw(textureId, vertexMatrix, textureMatrix, null);
                    captureFrame();
                }
            }
            if (renderToTarget) {
                // Creates the target lazily at the current size, destroying the previous one first
                // so its GL objects are freed.
                if (!this.targetCreated) {
                    this.targetCreated = true;
                    if (this.renderTarget != null) {
                        FrameBuffer.destroy(this.renderTarget);
                    }
                    this.renderTarget = FrameBuffer.create(this.width, this.height);
                }
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.renderTarget.frameBufferId);
                GLES20.glViewport(0, 0, this.width, this.height);
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                // Clears to transparent black so nothing from the previous frame stays in the
                // target.
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            }
            int faceCount = FaceTrackManager.getInstance().getFaceCount();
            FilterChain[] chains;
            // With no tracked faces, the beauty effect still draws once, without face info.
            if (faceCount <= 0 || (chains = this.faceEffects) == null || chains.length == 0) {
                BaseFaceFilter faceFilter = this.faceEffect;
                if (faceFilter != null) {
                    faceFilter.draw(textureId, vertexMatrix, textureMatrix, null);
                }
            }
            // Faces are handed out in nextFace order, one per non-null chain, and the beauty
            // effect uses only the first face. With two faces, chain 0 gets face 1 plus the beauty
            // pass, chain 1 gets face 2, and chains 2 to 4 are skipped.
            for (FilterChain filterChain : this.faceEffects) {
                if (filterChain != null && faceIndex < faceCount) {
                    FaceInfo nextFace = FaceTrackManager.getInstance().nextFace();
                    if (faceIndex == 0) {
                        BaseFaceFilter faceFilter = this.faceEffect;
                        if (faceFilter != null) {
                            faceFilter.draw(textureId, vertexMatrix, textureMatrix, nextFace);
                        }
                    }
                    filterChain.drawAll(textureId, vertexMatrix, textureMatrix, nextFace);
                    faceIndex++;
                }
            }
            MotionStickerManager motionStickerManager = this.postEffect;
            if (motionStickerManager != null) {
                motionStickerManager.onFaceDetected(textureId, vertexMatrix, textureMatrix, null);
            }
            // Restores the default framebuffer so later drawing goes to the screen rather than the
            // target.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    /**
     * Returns 0 until a draw with renderToTarget has created the target. It locks this, like
     * release does.
     */
    public int getTargetId() {
        synchronized (this) {
            if (this.renderTarget != null) {
                return this.renderTarget.textureId;
            }
            return 0;
        }
    }

    public void init() {
        this.baseEffect = EffectFactory3.create(0);
        this.faceEffect = EffectFactory3.create(1);
        for (int i = 0; i < this.faceEffects.length; i++) {
            this.faceEffects[i] = new FilterChain();
            this.faceEffects[i].initFilters();
        }
        this.postEffect = new MotionStickerManager();
        this.postEffect.createEffects();
    }

    /**
     * Each of the two single effects gets only the sub-resource under its own resource key, while
     * the chains and the sticker stage get the whole resource info.
     */
    public void onResourcesChanged(MsResourcesInfo msResourcesInfo) {
        if (this.baseEffect != null) {
            this.baseEffect.setResources(msResourcesInfo.getSubResources().get(this.baseEffect.getResourceKey()));
        }
        if (this.faceEffect != null) {
            this.faceEffect.setResources(msResourcesInfo.getSubResources().get(this.faceEffect.getResourceKey()));
        }
        for (FilterChain filterChain : this.faceEffects) {
            if (filterChain != null) {
                filterChain.setResources(msResourcesInfo);
            }
        }
        if (this.postEffect != null) {
            this.postEffect.setResourcesInfo(msResourcesInfo);
        }
    }

    /**
     * Unlike resize, this passes frame settings to every stage and leaves the render target as it
     * is.
     */
    public void onSizeChanged(int newWidth, int newHeight, EditSettings frameInfo) {
        this.width = newWidth;
        this.height = newHeight;
        if (this.baseEffect != null) {
            this.baseEffect.setFrameSize(newWidth, newHeight, frameInfo);
        }
        if (this.faceEffect != null) {
            this.faceEffect.setFrameSize(newWidth, newHeight, frameInfo);
        }
        for (FilterChain filterChain : this.faceEffects) {
            if (filterChain != null) {
                filterChain.updateFrameSize(newWidth, newHeight, frameInfo);
            }
        }
        if (this.postEffect != null) {
            this.postEffect.updateFrame(newWidth, newHeight, frameInfo);
        }
    }

    /**
     * Destroys the render target under the same lock that getTargetId uses, then releases the
     * effect stages.
     */
    public void release() {
        synchronized (this) {
            if (this.renderTarget != null) {
                FrameBuffer.destroy(this.renderTarget);
            }
        }
        if (this.baseEffect != null) {
            this.baseEffect.release();
        }
        if (this.faceEffect != null) {
            this.faceEffect.release();
        }
        for (FilterChain filterChain : this.faceEffects) {
            if (filterChain != null) {
                filterChain.releaseAll();
            }
        }
        if (this.postEffect != null) {
            this.postEffect.release();
        }
    }

    public void resize(int newWidth, int newHeight) {
        this.targetCreated = false;
        this.width = newWidth;
        this.height = newHeight;
        if (this.baseEffect != null) {
            this.baseEffect.setViewSize(newWidth, newHeight);
        }
        if (this.faceEffect != null) {
            this.faceEffect.setViewSize(newWidth, newHeight);
        }
        for (FilterChain filterChain : this.faceEffects) {
            if (filterChain != null) {
                filterChain.setViewSize(newWidth, newHeight);
            }
        }
        if (this.postEffect != null) {
            this.postEffect.onSizeChanged(newWidth, newHeight);
        }
    }

    /**
     * faceEffect must be a FaceBeautyFilter, or this cast throws a ClassCastException.
     */
    public void setEffectEnabled(boolean enabled) {
        BaseFaceFilter baseFaceFilter = this.faceEffect;
        if (baseFaceFilter != null) {
            ((FaceBeautyFilter) baseFaceFilter).setShouldBeauty(enabled);
        }
    }

    /**
     * The capture happens on the next draw that has a nonzero texture and size.
     */
    public synchronized void requestCapture(CameraGLSurfaceView.CaptureCallback callback) {
        this.captureRequested = true;
        this.captureListener = callback;
    }
}
