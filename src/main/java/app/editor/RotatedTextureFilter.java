/*
 * Draws an external OES texture, such as a camera frame, onto a full-screen quad whose texture
 * coordinates are rotated, flipped and center-cropped to fill the view. init sets a 180 degree
 * rotation; setFrameSize and setViewSize then queue work through queueOnDraw to redo the rotation,
 * based on whether the frame is front facing, and the crop. shouldDraw binds the texture, the
 * coordinate buffer and the texture transform matrix for each draw.
 */
package app.editor;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.baidu.idl.facesdk.FaceInfo;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class RotatedTextureFilter extends BaseFaceFilter {

    public int textureTransformLocation;

    /**
     * Clip-space quad with two floats per corner; updateCropCoords reads indices 0, 1, 4 and 5
     * from it.
     */
    public float[] vertexCoords = new float[] { -1.0f, 1.0f, // top left, bottom left, bottom right, top right
                                                       -1.0f, -1.0f,
                                                       1.0f, -1.0f,
                                                       1.0f, 1.0f };

    @Override
    public String getFragmentShader() {
        return RawResourceReader.readRawResource(ShaderSources.FRAGMENT_SHADER_ID);
    }

    @Override
    public String getVertexShader() {
        return RawResourceReader.readRawResource(ShaderSources.VERTEX_SHADER_ID);
    }

    @Override
    public void init() {
        super.init();
        float[] textureCoords = QuadCoords.TEXTURE_COORDS;
        // Four bytes per float in native order, the layout glVertexAttribPointer reads from a
        // direct buffer.
        textureBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(textureCoords).position(0);

        textureTransformLocation = program.getUniformLocation("textureTransform");
        setRotation(Rotation.ROTATION_180, false, false, false);
    }

    @Override
    public void setFrameSize(int width, int height, EditSettings info) {
        super.setFrameSize(width, height, info);
        queueOnDraw(new Runnable() {
            public void run() {
                // Frames that are not front facing get both flips.
                setRotation(Rotation.ROTATION_180, !frameInfo.frontFacing, !frameInfo.frontFacing, false);
            }
        });
        // The crop runnable writes into textureBuffer, so its coordinates replace the plain
        // rotated ones.
        updateCropCoords();
    }

    @Override
    public void afterDraw() {
        super.afterDraw();
    }

    @Override
    public boolean shouldDraw(int inputTexture, float[] mvpMatrix, float[] texMatrix, FaceInfo face) {
        super.shouldDraw(inputTexture, mvpMatrix, texMatrix, face);
        /* Binding the input texture */
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, inputTexture);
        /* Feed the texture coordinates */
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        // Two floats per vertex with stride 0, meaning tightly packed.
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);

        /* Set the texture transform local */
        GLES20.glUniformMatrix4fv(textureTransformLocation, 1, false, texMatrix, 0);

        return true;
    }

    @Override
    public void setViewSize(int width, int height) {
        super.setViewSize(width, height);
        updateCropCoords();
        queueOnDraw(new Runnable() {
            public void run() {
                vertexBuffer = ByteBuffer.allocateDirect(vertexCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
                vertexBuffer.put(vertexCoords);
                vertexBuffer.position(0);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            }
        });
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * Center-crop the input surface
     */
    public void applyCenterCrop(int rotation, float viewWidth, float viewHeight, boolean flipHorizontal, boolean flipVertical) {
        // Crop the width / height according to screen ratio
        Rotation rr = Rotation.fromInt(rotation);
        float[] textureCords = QuadCoords.getRotatedCoords(rr, frameInfo.frontFacing, flipHorizontal, flipVertical);

        // The larger ratio scales the frame so it covers the view. Example: view 1000x1000 and
        // output 500x1000 give ratios 2 and 1, so 1000x2000, widthOffset 0 and heightOffset (1 -
        // 1/2) / 2 = 0.25.
        final float ratioMax = Math.max(viewWidth / this.outputWidth, viewHeight / this.outputHeight);
        final int scaledWidth = Math.round(this.outputWidth * ratioMax);
        final int scaledHeight = Math.round(this.outputHeight * ratioMax);

        float widthOffset = (1 - 1 / (scaledWidth / viewWidth)) / 2;
        float heightOffset = (1 - 1 / (scaledHeight / viewHeight)) / 2;
        // x entries take heightOffset and y entries take widthOffset, swapping the axes; with the
        // 0.25 above, x values 0 and 1 become 0.25 and 0.75.
        textureCords = new float[] { flipCoord(textureCords[0], heightOffset), flipCoord(textureCords[1], widthOffset),
                                     flipCoord(textureCords[2], heightOffset), flipCoord(textureCords[3], widthOffset),
                                     flipCoord(textureCords[4], heightOffset), flipCoord(textureCords[5], widthOffset),
                                     flipCoord(textureCords[6], heightOffset), flipCoord(textureCords[7], widthOffset),
        };

        textureBuffer.clear();
        textureBuffer.put(textureCords).position(0);
    }

    public final float flipCoord(float point0, float offset) {
        float result = offset;
        // Any nonzero coordinate counts as the far edge, so inputs are taken to be 0 or 1.
        if (point0 != 0.0f) {
            result = (1 - offset);
        }
        return result;
    }

    public float[] getVertexCoords() {
        return vertexCoords;
    }

    public void updateCropCoords() {
        float[] coords = getVertexCoords();
        // With the default quad both differences are 2, so the values are the surface width and
        // height, passed to applyCenterCrop as the view size.
        final float offsetX = (surfaceWidth / 2) * (coords[4] - coords[0]);
        final float offsetY = (surfaceHeight / 2) * (coords[1] - coords[5]);
        queueOnDraw(new Runnable() {
            @Override
            public void run() {
                // No crop is applied until frame info exists.
                if (frameInfo == null)
                    return;
                applyCenterCrop(frameInfo.orientation, offsetX, offsetY, true, true);
            }
        });
    }

    public void setRotation(final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical, final boolean flipY) {
        float[] textureCords = QuadCoords.getRotatedCoords(rotation, flipHorizontal, flipVertical, flipY);
        // 32 bytes hold the 8 coordinates; flip sets the limit to 8 and the position to 0, and the
        // new buffer replaces textureBuffer instead of being filled in place.
        FloatBuffer texturecoord = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texturecoord.put(textureCords);
        texturecoord.flip();
        textureBuffer = texturecoord;
    }

}
