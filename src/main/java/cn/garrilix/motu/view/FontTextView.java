/*
 * A TextView that applies a typeface chosen by number from FontLoader and can switch between two
 * pixel text sizes depending on whether the text fits. Styled attributes set the font type, the
 * autoFit flag, both sizes, and a flag that forces the font outside English locales. With autoFit
 * on, every text change, width change and measure pass reruns the fit check.
 */
package cn.garrilix.motu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import app.editor.FontLoader;
import app.editor.StyleableIds;

public class FontTextView extends TextView {
    /**
     * Stays -1 until setFontType runs, so the first call from initAttrs always applies. When attrs
     * is null, initAttrs returns early and the value remains -1.
     */
    public int fontType = -1;

    public TextPaint measurePaint;
    public int normalTextSize = 50;
    public int shrunkTextSize = 70;
    public boolean autoFit = false;

    public boolean forceFont = false;

    public FontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
    }

    public int getFontType() {
        return fontType;
    }

    /**
     * forceFont must be read before setFontType is called, because setFontType checks it.
     */
    public final void initAttrs(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.fontTextView);
        // The font type defaults to 3 when the attribute is absent.
        int fontType = typedArray.getInt(3, 3);
        autoFit = typedArray.getBoolean(0, autoFit);
        normalTextSize = typedArray.getDimensionPixelSize(1, normalTextSize);
        shrunkTextSize = typedArray.getDimensionPixelSize(2, shrunkTextSize);
        forceFont = typedArray.getBoolean(4, false);
        typedArray.recycle();
        setFontType(fontType);
    }

    public void setFontType(int type) {
        // Passing the current type again does nothing, even if its typeface was skipped earlier
        // because of the locale.
        if (type == fontType) return;
        fontType = type;

        // The type is stored even when this returns, so getFontType reports it although the
        // typeface was not changed.
        if (!forceFont && !FontLoader.isEnglishLocale(getContext())) {
            return;
        }
        Typeface typeface = FontLoader.getFont(type);
        if (typeface != null) {
            // Font padding is turned off only when FontLoader returns a typeface.
            setIncludeFontPadding(false);
            setTypeface(typeface);
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (autoFit && length() > 0) {
            // getWidth can still be 0 before layout, and in that case autoSizeText returns without
            // changing the size.
            autoSizeText(text.toString(), getWidth());
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            if (autoFit && length() > 0) {
                autoSizeText(getText().toString(), w);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (autoFit && length() > 0) {
            autoSizeText(getText().toString(), getMeasuredWidth());
        }
    }

    public final void autoSizeText(String text, int totalWidth) {
        int availableWidth = totalWidth - getPaddingLeft() - getPaddingRight();
        // Returns for a view that has not been laid out, or when padding uses up all the width,
        // leaving the current size in place.
        if (availableWidth <= 0) return;
        int textSize = normalTextSize;
        if (null == measurePaint) {
            measurePaint = new TextPaint();
        }

        // Copies the view's paint so typeface and style match, then always measures at
        // normalTextSize, whatever size is currently set.
        measurePaint.set(getPaint());
        measurePaint.setTextSize(textSize);

        float width = measurePaint.measureText(text);
        // Example: with 300 px available, text measuring 320 px at normalTextSize switches to
        // shrunkTextSize, while text measuring 250 px keeps normalTextSize.
        if (width >= availableWidth) {
            textSize = shrunkTextSize;
        }

        // Pixel units, because both sizes come from getDimensionPixelSize or from pixel defaults.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
