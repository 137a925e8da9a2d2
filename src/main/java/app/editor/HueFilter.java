/*
 * A GL filter that feeds a hue range and a filter mode to the magic color shaders. setHueRange
 * stores the values, onInit looks up their uniform locations once the program exists, and
 * onBeforeDraw uploads them before each draw.
 */
package app.editor;

import android.content.Context;
import android.opengl.GLES20;

import com.selfie.beautycam.camera.makeup.R;

public class HueFilter extends FilterEffect {
    public float rangeLow;
    public float rangeHigh;
    public float filterType;

    public int rangeLowLocation;
    public int rangeHighLocation;
    public int filterTypeLocation;

    public HueFilter(Context context) {
        setShaders(RawResourceReader.readRawResource(R.raw.magic_color_vertex),
                RawResourceReader.readRawResource(R.raw.magic_color_fragment));
    }

    @Override
    public void onInit() {
        // A name missing from the shader yields location -1, and uploads to -1 are silently
        // ignored.
        rangeLowLocation = GLES20.glGetUniformLocation(programId, "rangeLow");
        rangeHighLocation = GLES20.glGetUniformLocation(programId, "rangeHigh");
        filterTypeLocation = GLES20.glGetUniformLocation(programId, "filterType");
    }

    @Override
    public void onBeforeDraw() {
        GLES20.glUniform1f(rangeLowLocation, rangeLow);
        GLES20.glUniform1f(rangeHighLocation, rangeHigh);
        GLES20.glUniform1f(filterTypeLocation, filterType);
    }

    public void setHueRange (int min, int max, int filterType) {
        // Degrees become fractions of a full turn, so 90 and 180 become 0.25 and 0.5.
        this.rangeLow = min / 360f;
        this.rangeHigh = max / 360f;
        this.filterType = filterType * 1f;
    }
}
