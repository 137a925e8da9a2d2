/*
 * Renders a sticker texture posed on a tracked face for each frame. shouldDraw rejects frames that
 * lack face data, a loaded bitmap or a three-value head pose. It then derives a center point,
 * scale and angles from the landmarks and pose, damps small changes toward the previous frame
 * through isFaceStable, and builds the model-view-projection matrix in six chained steps before
 * binding the texture and vertex attributes. The prev fields carry state from one call to the
 * next, so smoothing depends on frames arriving in order.
 */
package app.editor;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.baidu.idl.facesdk.FaceInfo;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

public class EyeEffect extends MotionStickerRenderer {

    /**
     * Values from the last drawn frame, stored after smoothing; they start at zero, so the first
     * frame is compared against zeros.
     */
    public float prevX;
    public float prevY;
    public float prevScale;
    public float prevRoll;
    public float prevPitch;

    @Override
    public boolean shouldDraw(int frameTime, float[] viewMatrix, float[] projectionMatrix, FaceInfo faceInfo) {
        // The parent call runs before any early return, so it happens even when this frame is not
        // drawn.
        super.shouldDraw(frameTime, viewMatrix, projectionMatrix, faceInfo);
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

        // Midpoint of the two landmark points read as x,y pairs at indices 42/43 and 76/77.
        float centerX = (faceInfo.landmarks[42] + faceInfo.landmarks[76]) / 2;
        float centerY = (faceInfo.landmarks[43] + faceInfo.landmarks[77]) / 2;

        float pitch = faceInfo.headPose[1];
        float yaw = faceInfo.headPose[0];
        float roll = faceInfo.headPose[2];
        // Horizontal distance between landmarks 35 and 117 divided by the cosine of roll,
        // converted from degrees with pi/180, so a tilted face is not measured as narrower. For
        // example, a distance of 100 at roll 60 gives 100 / 0.5 = 200; abs keeps the result
        // positive.
        float scale = Math.abs((faceInfo.landmarks[117] - faceInfo.landmarks[35]) / (float) Math.cos(roll * 0.01745329));
        Rotation rotation = FaceTrackManager.getInstance().getRotation();
        // xD flips the signs of the 90 and 270 degree cases in landscape.
        int xD = 1;
        if (FaceTrackManager.getInstance().isLandscape()) {
          xD = -1;
        }

        // 小幅抖动时向上一帧平滑
        if (isFaceStable(scale, centerX, centerY, pitch, roll)) {
            // Moves only a tenth of the way to the new value: prevX 100 and centerX 110 give 101,
            // which hides jitter but lags small real motion.
            centerX = prevX + (centerX - prevX) / 10.0f;
            centerY = prevY + (centerY - prevY) / 10.0f;
            pitch = prevPitch + (pitch - prevPitch) / 10.0f;
            roll = prevRoll + (roll - prevRoll) / 10.0f;
            scale = prevScale + (scale - prevScale) / 10.0f;
        }

        // Saved after smoothing, so the next frame's stability test and smoothing start from the
        // damped values.
        prevX = centerX;
        prevY = centerY;
        prevScale = scale;
        prevRoll = roll;
        prevPitch = pitch;
        // Shrinks the sticker by up to half as the head pitches: pitch 30 gives sin 0.5 and factor
        // 1 - 0.25 = 0.75, combined with the per-sticker this.scale.
        float maskScale = (float) (scale * this.scale * (1 - Math.abs(Math.sin(pitch * 0.01745329f) / 2)));

        float drawX = 0, drawY = 0;
        float rotateWidth = (float) (centerX - Math.abs(faceInfo.landmarks[42] - faceInfo.landmarks[76]) * Math.sin(Math.toRadians(pitch) / 2));
        float rotateHeight = (float) (centerX - Math.abs(faceInfo.landmarks[42] - faceInfo.landmarks[76]) * Math.sin(Math.toRadians(pitch) / 2));
        float rotateZ = 0, axisSign = 1;
        // Each camera rotation maps the point through normWidth/normHeight, offsets it by 1 and
        // scales it by scaleX/scaleY; rotateZ and axisSign turn the rotations to match that
        // orientation.
        switch (rotation) {
            case NORMAL:
                rotateZ = -1.5f;
                drawY = (1 - centerY * normHeight) * scaleY;
                drawX = (rotateWidth * normWidth - 1) * scaleX;
                axisSign = 1;
                break;
            case ROTATION_90:
                rotateZ = -90 * xD;
                drawY = -(rotateHeight * normHeight - 1) * xD * scaleY;
                drawX = -(1 - centerY * normWidth) * scaleX;
                axisSign = -xD;
                break;
            case ROTATION_180:
                rotateZ = -180;
                drawX = -(rotateWidth * normWidth - 1) * scaleX;
                drawY = -(1 - centerY * normHeight) * scaleY;
                axisSign = 1;
                break;
            case ROTATION_270:
                rotateZ = -90 * xD;
                axisSign = xD;
                drawY = -(rotateHeight * normHeight - 1) * xD * scaleY;
                drawX = (1 - centerY * normWidth) * scaleX;
                break;
        }

        //第一步：投影到屏幕上
        Matrix.multiplyMM(texMatrixFlipped, 0, projectionMatrix, 0, viewMatrix, 0);

        //第二步：左右摆动
        Matrix.setIdentityM(mvpMatrix, 0);
        // Steps two to five each build a fresh rotation or scale in mvpMatrix, multiply it on the
        // right of the running product into texMatrix, and then call swapTextureMatrices, after
        // which the next step reads texMatrixFlipped as the running product.
        Matrix.rotateM(mvpMatrix, 0, -roll + rotateZ, 0, 0, axisSign);
        Matrix.multiplyMM(texMatrix, 0, texMatrixFlipped, 0, mvpMatrix, 0);
        swapTextureMatrices();

        //第三步：上下摆动
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.rotateM(mvpMatrix, 0, -pitch, 0, axisSign, 0);
        Matrix.multiplyMM(texMatrix, 0, texMatrixFlipped, 0, mvpMatrix, 0);
        swapTextureMatrices();

        //第四步：X方向旋转
        Matrix.setIdentityM(mvpMatrix, 0);
        // Uses headPose[0] directly, so this rotation is not smoothed the way pitch and roll are.
        Matrix.rotateM(mvpMatrix, 0, faceInfo.headPose[0], axisSign, 0, 0);
        Matrix.multiplyMM(texMatrix, 0, texMatrixFlipped, 0, mvpMatrix, 0);
        swapTextureMatrices();

        //第五步：缩放， 根据离屏幕的距离拉伸缩放
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.scaleM(mvpMatrix, 0, maskScale, maskScale, 1.0f);
        Matrix.multiplyMM(texMatrix, 0, texMatrixFlipped, 0, mvpMatrix, 0);
        swapTextureMatrices();

        //第六步：移动到该有的位置
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.translateM(mvpMatrix, 0, drawX, drawY, 0);
        // The operands are reversed here: the translation is multiplied on the left, so it shifts
        // the already combined result instead of being rotated and scaled along with the sticker.
        Matrix.multiplyMM(texMatrix, 0, mvpMatrix, 0, texMatrixFlipped, 0);
        swapTextureMatrices();

        // The final product is read from texMatrixFlipped after the last swap.
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, texMatrixFlipped, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureLocation, 2);
        GLES20.glUniformMatrix4fv(textureTransformLocation, 1, false, viewMatrix, 0);

        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, quadTextureBuffer);

        // Source color is added unscaled and the destination keeps the share that source alpha
        // leaves, which is the blend used for premultiplied-alpha textures.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        return true;
    }

    /**
     * A face counts as stable only when scale changes by at most FaceTrackManager.frontScale,
     * pitch and roll each move 5 degrees or less, and both center coordinates stay within
     * FaceTrackManager.backScale. Any larger change skips smoothing, so real motion is followed at
     * once.
     */
    public final boolean isFaceStable(float scale, float x, float y, float pitch, float roll) {

        if (Math.abs(scale - prevScale) > FaceTrackManager.frontScale || Math.abs(pitch - prevPitch) > 5 || Math.abs(roll - prevRoll) > 5) {
            return false;
        }

        if (Math.abs(x - prevX) > FaceTrackManager.backScale || Math.abs(y - prevY) > FaceTrackManager.backScale) {
            return false;
        }

        return true;
    }

    @Override
    public String getResourceKey() {
        return "eye";
    }

}
