/*
 * Places an ear sticker on a tracked face each frame and sets up the GL state to draw it.
 * shouldDraw turns the sticker bitmap into a texture and derives the face center, width and head
 * angles from the face data. When the change is small it eases those values toward the previous
 * frame's, then builds the sticker matrix for the camera rotation. The smoothed fields carry state
 * between calls, and isPoseStable decides whether easing applies.
 */
package app.editor;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.baidu.idl.facesdk.FaceInfo;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

public class EarStickerEffect extends MotionStickerRenderer {
    /**
     * State from the previous frame, which isPoseStable compares against and easing starts from;
     * it begins at zero, so the first frame normally takes raw values.
     */
    public float smoothedX, smoothedY;
    public float smoothedPitch, smoothedRoll;
    public float smoothedSize;

    @Override
    public boolean shouldDraw(int texId, float[] coordTransform, float[] originalMatrix3, FaceInfo faceInfo) {
        super.shouldDraw(texId, coordTransform, originalMatrix3, faceInfo);
        if (faceInfo == null) {
            return false;
        }
        Bitmap bitmap = FaceTrackManager.getInstance().loadSticker(msSubResources);
        if (bitmap == null) {
            return false;
        }

        if (faceInfo.headPose == null || faceInfo.headPose.length != 3) {
            return false;
        }

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        textureId = createTexture(bitmap);

        // The center averages two landmark points, x at indices 42 and 76 and y at 43 and 77.
        float faceX = (faceInfo.landmarks[42] + faceInfo.landmarks[76]) / 2;
        float faceY = (faceInfo.landmarks[43] + faceInfo.landmarks[77]) / 2;
        float pitch = faceInfo.headPose[1];
        float roll = faceInfo.headPose[2];
        // Dividing the landmark span by the cosine of roll in radians keeps a tilted face's width;
        // at 60 degrees of roll the span doubles.
        float faceWidth = Math.abs((faceInfo.landmarks[117] - faceInfo.landmarks[35]) / (float) Math.cos(roll * 0.01745329));
        float faceCenterX = faceX;
        float faceCenterY = faceY;
        float effectSize = faceWidth;

        Rotation rotation = FaceTrackManager.getInstance().getRotation();

        // 变化不大时做平滑
        if (isPoseStable(effectSize, faceCenterX, faceCenterY, pitch, roll)) {
            // Each value moves a tenth of the way: a smoothed x of 100 and a new x of 110 give
            // 101.
            faceCenterX = smoothedX + (faceCenterX - smoothedX) / 10;
            faceCenterY = smoothedY + (faceCenterY - smoothedY) / 10;
            pitch = smoothedPitch + (pitch - smoothedPitch) / 10;
            roll = smoothedRoll + (roll - smoothedRoll) / 10;
            effectSize = smoothedSize + (effectSize - smoothedSize) / 10;
        }

        // 更新smoothed状态参数
        smoothedX = faceCenterX;
        smoothedY = faceCenterY;
        smoothedPitch = pitch;
        smoothedRoll = roll;
        smoothedSize = effectSize;

        float offsetX = 0, offsetY = 0;
        float rotationZ = 0, rotationY = 0;
        float align = 1.0f; // 横屏时为-1
        // Pitch shrinks the sticker by half its sine: at 30 degrees the factor is 0.75.
        float scaleForward = (float) (effectSize * this.scale * (1 - Math.abs(Math.sin(0.01745329F * pitch) / 2)));

        if (FaceTrackManager.getInstance().isLandscape()) {
            align = -1.0f;
        }

        // Each case maps the face center into offsets for the camera rotation; in NORMAL,
        // faceCenterX times normWidth of 1 gives a zero x offset, and y is inverted by subtracting
        // from 1.
        switch (rotation) {
            case NORMAL:
                offsetX = (faceCenterX * normWidth - 1.0f) * scaleX;
                offsetY = (1.0f - faceCenterY * normHeight) * scaleY;
                rotationZ = 0;
                rotationY = 1.0f;
                break;
            case ROTATION_90:
                offsetX = -(1.0f - faceCenterY * normWidth) * scaleX;
                offsetY = -(faceCenterX * normHeight - 1.0f) * align * scaleY;
                rotationZ = -90 * align;
                rotationY = -1 * align;
                break;
            case ROTATION_180:
                offsetX = -(faceCenterX * normWidth - 1.0f) * scaleX;
                offsetY = -(1.0f - faceCenterY * normHeight) * scaleY;
                rotationZ = -180;
                rotationY = 1.0f;
                break;
            case ROTATION_270:
                offsetX = (1.0f - faceCenterY * normWidth) * scaleX;
                offsetY = -(faceCenterX * normHeight - 1.0f) * align * scaleY;
                rotationZ = -90 * align;
                rotationY = 1 * align;
                break;
            default:
                offsetX = 0;
                offsetY = 0;
                rotationZ = 0;
                rotationY = 1.0f;
                break;
        }


        // Each step multiplies texMatrixFlipped by a new matrix into texMatrix, then
        // swapTextureMatrices runs before the next step reads texMatrixFlipped, so the order and
        // the swaps must stay.
        Matrix.multiplyMM(texMatrixFlipped, 0, originalMatrix3, 0, viewMatrix, 0);
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.rotateM(mvpMatrix, 0, -roll + rotationZ, 0f, 0f, rotationY);
        Matrix.multiplyMM(texMatrix, 0, texMatrixFlipped, 0, mvpMatrix, 0);
        swapTextureMatrices();

        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.rotateM(mvpMatrix, 0, -pitch / 1.5f, 0f, rotationY, 0f);
        Matrix.multiplyMM(texMatrix, 0, texMatrixFlipped, 0, mvpMatrix, 0);
        swapTextureMatrices();

        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.rotateM(mvpMatrix, 0, faceInfo.headPose[0], rotationY, 0f, 0f);
        Matrix.multiplyMM(texMatrix, 0, texMatrixFlipped, 0, mvpMatrix, 0);
        swapTextureMatrices();

        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.scaleM(mvpMatrix, 0, scaleForward, scaleForward, 1.0f);
        Matrix.multiplyMM(texMatrix, 0, texMatrixFlipped, 0, mvpMatrix, 0);
        swapTextureMatrices();

        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.translateM(mvpMatrix, 0, offsetX, offsetY, 0.0f);
        // Multiplied on the left, unlike the steps above, so the offset moves the already turned
        // and scaled sticker.
        Matrix.multiplyMM(texMatrix, 0, mvpMatrix, 0, texMatrixFlipped, 0);
        swapTextureMatrices();

        // Setup object textures
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, texMatrixFlipped, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureLocation, 2);

        GLES20.glUniformMatrix4fv(textureTransformLocation, 1, false, coordTransform, 0);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, quadTextureBuffer);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        return true;
    }

    /**
     * True only when size stays within FaceTrackManager.frontScale, pitch and roll within 5
     * degrees, and each center coordinate within FaceTrackManager.backScale of the smoothed state.
     */
    public final boolean isPoseStable(float faceWidth, float faceCenterX, float faceCenterY, float pitch, float roll) {
        if (Math.abs(faceWidth - smoothedSize) > FaceTrackManager.frontScale) {
            return false;
        }
        if (Math.abs(pitch - smoothedPitch) > 5) {
            return false;
        }
        if (Math.abs(roll - smoothedRoll) > 5) {
            return false;
        }
        if (Math.abs(faceCenterX - smoothedX) > FaceTrackManager.backScale || Math.abs(faceCenterY - smoothedY) > FaceTrackManager.backScale) {
            return false;
        }
        return true;
    }

    @Override
    public String getResourceKey() {
        return "ear";
    }
}
