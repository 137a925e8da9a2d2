/*
 * Drives a GLES 2.0 colour filter shader built from raw-resource sources. onInit looks up the
 * bound, type and second-texture uniform locations, and onPreDraw uploads the stored values before
 * each draw, so onInit has to run before onPreDraw. The extra texture is bound to unit 1 only
 * after setTextureId supplies an id.
 */
package app.editor;

import android.content.Context;
import android.opengl.GLES20;

import com.selfie.beautycam.camera.makeup.R;

public class ColorFilterProgram
extends FilterEffect {
    public int boundLocation;
    public float boundValue = 0.0f;
    public int textureId = -1;
    public int textureLocation;
    public float typeValue = 0.0f;
    public int typeLocation;

    public ColorFilterProgram(Context context) {
        this.setShaders(RawResourceReader.readRawResource(R.raw.photo_filter_vertex), RawResourceReader.readRawResource(R.raw.color_photo_filter_fragment));
        // The defaults are bound -1 and type 0 until the caller changes them.
        this.setBoundAndType(-1.0f, 0.0f);
    }

    @Override
    public void onPreDraw() {
        GLES20.glUniform1f(this.boundLocation, this.boundValue);
        GLES20.glUniform1f(this.typeLocation, this.typeValue);
        // -1 means no second texture is set, so texture unit 1 is left untouched.
        if (this.textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
            GLES20.glUniform1i(this.textureLocation, 1);
        }
    }

    @Override
    public void onInit() {
        this.boundLocation = GLES20.glGetUniformLocation(this.programId, "bound");
        this.typeLocation = GLES20.glGetUniformLocation(this.programId, "type");
        this.textureLocation = GLES20.glGetUniformLocation(this.programId, "inputImageTexture2");
    }

    /**
     * The values are only stored here; they reach the shader at the next onPreDraw.
     */
    public void setBoundAndType(float bound, float type) {
        this.boundValue = bound;
        this.typeValue = type;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }
}
