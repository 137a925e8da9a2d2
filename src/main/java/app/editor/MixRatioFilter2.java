/*
 * A GL filter that blends each pixel in the right half of the image (texture x > 0.5) with its
 * mirror from the left half, weighted by mixRatio; the left half passes through unchanged. At x =
 * 0.8 the mirror sample is at 0.2. A ratio of 0.5 averages the two samples, 1 shows the pure
 * mirror and 0 leaves the image as it is. The uniform location is looked up in onInit, and
 * onInitialized re-sends the stored ratio.
 */
package app.editor;

import android.opengl.GLES20;

public class MixRatioFilter2 extends FilterEffect
{
    public int mixRatioLocation;
    public float mixRatio = 1;

    public MixRatioFilter2()
    {
        this(1F);
    }

    public MixRatioFilter2(float mixRatio)
    {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}","precision highp float;\nvarying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform float mixRatio;\n\nvoid main()\n{\n    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n    if (textureCoordinate.x > 0.5) {\n        highp vec2 coord2 = vec2(1.0 - textureCoordinate.x, textureCoordinate.y);        highp vec4 color2 = texture2D(inputImageTexture, coord2);        gl_FragColor = mix(color, color2, mixRatio);    } else {\n        gl_FragColor = color;\n    }\n}");
        // The ratio is stored now, but the uniform location is not looked up until onInit, so
        // onInitialized sends it again.
        setMixRatio(mixRatio);
    }

    @Override
    public void onInit()
    {
        super.onInit();
        this.mixRatioLocation = GLES20.glGetUniformLocation(getProgram(), "mixRatio");
    }

    @Override
    public void onInitialized()
    {
        super.onInitialized();
        setMixRatio(this.mixRatio);
    }

    public void setMixRatio(float mixRatio)
    {
        this.mixRatio = mixRatio;
        // Each call keeps the value so a later onInitialized can re-apply it.
        setFloat(this.mixRatioLocation, mixRatio);
    }
}
