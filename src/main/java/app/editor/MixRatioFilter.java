/*
 * GPU filter that blends each fragment with y below 0.5 with its vertically mirrored counterpart,
 * weighted by mixRatio. Fragments at or above 0.5 pass through unchanged. The uniform location is
 * looked up in onInit. onInitialized sends the stored ratio again because the constructor's
 * setMixRatio call runs before that lookup.
 */
package app.editor;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

//混合上下纹理
public class MixRatioFilter extends GPUImageFilter {

    public static final String VSHADER = 
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    /**
     * mix gives own*(1-t) + mirrored*t. With mixRatio 0.25, a fragment at y=0.2 outputs 75% of its
     * own color plus 25% of the color at y=0.8. At 1.0 it shows only the mirrored sample, and at
     * 0.0 only its own.
     */
    public static final String FSHADER = 
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float mixRatio;\n" + 
            "\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    if (textureCoordinate.y < 0.5) {\n" +
            "        highp vec2 coord2 = vec2(textureCoordinate.x, 1.0 - textureCoordinate.y);" +
            "        highp vec4 color2 = texture2D(inputImageTexture, coord2);" +
            "        gl_FragColor = mix(color, color2, mixRatio);" +
            "    } else {\n" +
            "        gl_FragColor = color;\n" +
            "    }\n" +
            "}";
    
    /**
     * Holds 0 until onInit assigns the real uniform handle.
     */
    public int mixRatioLocation;
    /**
     * Last requested ratio, kept so onInitialized can resend it to the shader.
     */
    public float mixRatio = 1f;
    
    public MixRatioFilter(float ratio) {
        super(VSHADER, FSHADER);
        setMixRatio(ratio);
    }
    
    @Override
    public void onInit() {
        super.onInit();
        
        mixRatioLocation = GLES20.glGetUniformLocation(getProgram(), "mixRatio");
    }
    
    @Override
    public void onInitialized() {
        super.onInitialized();
        setMixRatio(mixRatio);
    }
    
    public void setMixRatio(float mixRatio) {
        this.mixRatio = mixRatio;
        // The location argument is read at call time, so the value only reaches the uniform once
        // mixRatioLocation has been set.
        setFloat(mixRatioLocation, mixRatio);
    }
    
    
}
