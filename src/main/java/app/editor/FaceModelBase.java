package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.zalratec.funface.idl.FFFaceModelBase;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A face effect layer: the effect's textures drawn over the face as a triangle mesh whose
 * corners sit on the fitted landmarks and take their texture coordinates from the template.
 * Subclasses give the shaders and the textures; this base has none, so it draws nothing. Call
 * prepare and draw on the GL thread.
 */
public class FaceModelBase {
    public Context context;
    public FFFaceModelBase face;
    public Bitmap bitmap;
    public double[][] faceLandmarks;
    public int[][] templateTriangles;
    public double[][] landmarkTemplate;
    public float[] size;
    public float[] center;
    public int imageWidth;
    public int imageHeight;
    public float intensity = 1.0f;
    public GlProgram program;
    public final List<Integer> textureIds = new ArrayList<>();
    public final List<String> textureNames = new ArrayList<>();

    public FaceModelBase(Context context, FFFaceModelBase face, Bitmap bitmap) {
        this.context = context;
        this.face = face;
        this.bitmap = bitmap;
    }

    public String getVertexShader() {
        return GlUtils.readRawResource(context, ShaderSources.mouthVertex);
    }

    public String getFragmentShader() {
        return GlUtils.readRawResource(context, ShaderSources.mouthFragment);
    }

    /**
     * Sampler names in the shader, each with the drawable it samples.
     */
    public Map<String, Integer> getTextureMap() {
        return new HashMap<>();
    }

    public void setFaceLandmarks(double[][] faceLandmarks) {
        this.faceLandmarks = faceLandmarks;
    }

    public void setTemplateTriangles(int[][] templateTriangles) {
        this.templateTriangles = templateTriangles;
    }

    public void setLandmarkTemplate(double[][] landmarkTemplate) {
        this.landmarkTemplate = landmarkTemplate;
    }

    /**
     * Face size, as a fraction of the image size.
     */
    public void setSize(float[] size) {
        this.size = size;
    }

    /**
     * Face centre, as a fraction of the image size.
     */
    public void setCenter(float[] center) {
        this.center = center;
    }

    public void setImageSize(int width, int height) {
        this.imageWidth = width;
        this.imageHeight = height;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    /**
     * Builds the program and uploads the effect's textures.
     */
    public void prepare() {
        program = new GlProgram();
        program.build(getFragmentShader(), getVertexShader());
        for (Map.Entry<String, Integer> entry : getTextureMap().entrySet()) {
            Bitmap texture = BitmapFactory.decodeResource(context.getResources(), entry.getValue());
            if (texture != null) {
                textureNames.add(entry.getKey());
                textureIds.add(GlUtils.createTexture(texture));
            }
        }
    }

    public void draw() {
        if (program == null || textureIds.isEmpty() || faceLandmarks == null
                || templateTriangles == null || landmarkTemplate == null || imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        int count = templateTriangles.length * 3;
        FloatBuffer positions = ByteBuffer.allocateDirect(count * 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
        FloatBuffer coords = ByteBuffer.allocateDirect(count * 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
        for (int[] triangle : templateTriangles) {
            for (int index : triangle) {
                positions.put((float) (faceLandmarks[0][index] / imageWidth * 2 - 1));
                positions.put((float) (1 - faceLandmarks[1][index] / imageHeight * 2));
                coords.put((float) landmarkTemplate[0][index]);
                coords.put((float) landmarkTemplate[1][index]);
            }
        }
        positions.position(0);
        coords.position(0);

        program.use();
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        for (int i = 0; i < textureIds.size(); i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds.get(i));
            GLES20.glUniform1i(program.getUniformLocation(i == 0 ? "texture0" : textureNames.get(i)), i);
        }
        GLES20.glUniform1f(program.getUniformLocation("intensity"), intensity);
        int position = program.getAttribLocation("vPosition");
        int coord = program.getAttribLocation("inputTextureCoordinate");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, positions);
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 0, coords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, count);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coord);
        GlUtils.checkGlError("face mesh");
    }

    public void release() {
        for (int id : textureIds) {
            GlUtils.deleteTexture(id);
        }
        textureIds.clear();
        textureNames.clear();
    }
}
