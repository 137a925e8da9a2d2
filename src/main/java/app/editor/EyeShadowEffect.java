package app.editor;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.baidu.idl.facesdk.FaceInfo;

/**
 * Sticker layer of type 2 (EffectFactory3): MotionStickerManager draws the sticker's "front"
 * parts with it, each frame over the whole picture, whether or not a face is tracked.
 */
public class EyeShadowEffect extends MotionStickerRenderer {

    @Override
    public boolean shouldDraw(int index, float[] coordTransform, float[] matrix, FaceInfo faceInfo) {
        if (!super.shouldDraw(index, coordTransform, matrix, faceInfo)) {
            return false;
        }
        Bitmap bitmap = FaceTrackManager.getInstance().loadSticker(msSubResources);
        if (bitmap == null) {
            return false;
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        createTexture(bitmap);
        // The unit quad scaled by 2 covers the clip space.
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.scaleM(mvpMatrix, 0, 2f, 2f, 1f);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureLocation, 2);
        GLES20.glUniformMatrix4fv(textureTransformLocation, 1, false, coordTransform, 0);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, quadTextureBuffer);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        return true;
    }
}
