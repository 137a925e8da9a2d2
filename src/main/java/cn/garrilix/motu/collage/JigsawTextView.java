/*
 * Shows one text element of a collage as an editable text view whose font, size and color are
 * picked by index into CollageConfig tables. The constructor applies color, font, text, size and
 * gravity from a TextElement. The index setters write a value taken from the tables, while
 * setTextColor and setTextSizeScale take raw values and look up the matching index.
 */
package cn.garrilix.motu.collage;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import app.editor.CollageConfig;
import app.editor.TextElement;

public class JigsawTextView extends BorderEditText {
    public String currentFontId = null;
    public int currentSizeIndex = 3;
    /**
     * -1 means the current color matches no palette entry.
     */
    public int currentColorIndex = -1;

    public boolean colorFilterEnabled;

    public float baseTextSize;
    public TextElement textStyle;
    public AssetManager assetManager;
    public Context context;

    public Boolean getColorFilterEnabled() {
        return colorFilterEnabled;
    }

    public int getCurrentColorIndex() {
        return currentColorIndex;
    }

    public String getCurrentFontId() {
        return currentFontId;
    }

    public int getCurrentSizeIndex() {
        return currentSizeIndex;
    }

    public void setColorFilterEnabled(boolean enabled) {
        this.colorFilterEnabled = enabled;
    }

    public void setCurrentColorIndex(int newColorIndex) {
        this.currentColorIndex = newColorIndex;

        // This goes to the base setTextColor, so the palette color is applied as it is, without
        // the alpha handling of the override below.
        super.setTextColor(CollageConfig.fullPaletteColors[newColorIndex]);
    }

    public void setCurrentFontId(String fontId) {
        // The ids are compared by reference, so only the very same String instance skips
        // reloading. The id is stored before loading, so a failed load still records the new id
        // while the old typeface stays.
        if (currentFontId == fontId) {
            return;
        }

        if (assetManager == null) {
            assetManager = getContext().getAssets();
        }

        try {
            this.currentFontId = fontId;

            Typeface typeFace = Typeface.createFromAsset(assetManager, "font_img/" + this.currentFontId + ".ttf");
            this.setTypeface(typeFace);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void setCurrentSizeIndex(int newSizeIndex) {
        currentSizeIndex = newSizeIndex;

        // The pixel size is the element's text size × baseTextSize × the table factor; for example
        // 20 × 1.5 × 1.2 gives 36 px.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textStyle.getTextSize() * baseTextSize * CollageConfig.scaleFactors[currentSizeIndex]);
    }

    @Override
    public void setTextColor(int color) {
        int alphaVal = Color.alpha(color);

        int newColor;

        // A color with partial alpha keeps its alpha; a fully opaque or fully transparent color
        // takes the current text alpha instead, so 0xFF00FF00 applied over text with alpha 0x80
        // becomes 0x8000FF00.
        if (alphaVal > 0 && alphaVal < 255) {
            newColor = Color.argb(alphaVal, Color.red(color), Color.green(color), Color.blue(color));
        } else {
            newColor = Color.argb(Color.alpha(this.getCurrentTextColor()), Color.red(color), Color.green(color), Color.blue(color));
        }
        super.setTextColor(newColor);

        // The index is matched against the color as passed in, not the alpha-adjusted one.
        for (int i = 0; i < CollageConfig.fullPaletteColors.length; i++) {
            if (color == CollageConfig.fullPaletteColors[i]) {
                currentColorIndex = i;
                return;
            }
        }

        currentColorIndex = -1;
    }

    public void setTextSizeScale(float scale) {

        float fontSize= textStyle.getTextSize() * baseTextSize * scale;
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        // The scale is matched to the table by float equality; a scale that is not in the table
        // leaves currentSizeIndex unchanged.
        for (int i = 0; i < CollageConfig.scaleFactors.length; i++) {
            if (scale == CollageConfig.scaleFactors[i]) {
                currentSizeIndex = i;
                return;
            }
        }
    }

    public JigsawTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JigsawTextView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    public JigsawTextView(final Context context, TextElement textElement, float textSizeScale) {
        super(context);

        this.context = context;

        textStyle = textElement;
        baseTextSize=textSizeScale;

        this.setTextColor(textElement.getColor());
        setCurrentFontId(textElement.getFont());

        this.setText(textElement.getText());

        // The initial size applies no table factor, which is the same as a factor of 1.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textStyle.getTextSize()*baseTextSize);

        this.setGravity(textElement.getGravityFlag());
    }
}
