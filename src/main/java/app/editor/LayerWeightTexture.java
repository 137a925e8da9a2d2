/*
 * A two-input GPU image filter whose second texture is decoded from an app asset in onInit. Before
 * each draw, its shader uniform uLayerWeight is set to layerWeight, and setContext and
 * setAssetPath must be called before init.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

import java.io.IOException;
import java.io.InputStream;

public class LayerWeightTexture extends GPUImageTwoInputFilter {
    /**
     * Defaults to 1 and is read at every draw, so a change shows on the next frame.
     */
    public float layerWeight = 1f;
    public int weightLocation;
    public Context context;
    public String assetPath;

    public LayerWeightTexture(String vertexShaderCode) {
        super(vertexShaderCode);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setAssetPath(String assetPath) {
        this.assetPath = assetPath;
    }

    public void setLayerWeight(float layerWeight) {
        this.layerWeight = layerWeight;
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glUniform1f(this.weightLocation, this.layerWeight);
    }

    @Override
    public void onInit() {
        super.onInit();
        try (InputStream stream = context.getAssets().open(assetPath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Density scaling is off so the texture keeps the asset's pixel size. If the asset
            // cannot be opened, only a stack trace is printed, and the uniform is still looked up.
            options.inScaled = false;
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
            setBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.weightLocation = GLES20.glGetUniformLocation(getProgram(), "uLayerWeight");
    }
}
