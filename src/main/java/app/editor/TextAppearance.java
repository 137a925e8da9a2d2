/*
 * Reads a text appearance style into fields and applies it to a TextPaint. The font resource is
 * loaded once, either synchronously in loadFont or with a callback in loadFontAsync, and applyFont
 * picks between them through TextAppearanceConfig. Either way, fontLoaded is set and typeface
 * holds the loaded font or a fallback from createTypeface, except when an unexpected exception
 * during an asynchronous request is only logged. updateDrawState is the entry point that also sets
 * colour and shadow, and applyTypeface fakes any bold or italic the typeface lacks.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.provider.FontsContractCompat;

import com.google.android.material.resources.MaterialResources;
import com.google.android.material.resources.TextAppearanceConfig;

public class TextAppearance {
    public final float textSize;
    public final ColorStateList textColor;
    public final ColorStateList shadowColor;
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;
    public final int fontFamily;
    public final int textStyle;
    public boolean fontLoaded = false;
    public Typeface typeface;
    public final int fontId;
    public final String fontName;

    public TextAppearance(Context context, int styleResId) {
        TypedArray typedArray = context.obtainStyledAttributes(styleResId, R.styleable.TextAppearance);
        // Missing attributes fall back to size 0, typeface index 1 and no shadow offset or radius.
        this.textSize = typedArray.getDimension(R.styleable.TextAppearance_android_textSize, 0.0f);
        this.textColor = MaterialResources.getColorStateList(context, typedArray, R.styleable.TextAppearance_android_textColor);
        MaterialResources.getColorStateList(context, typedArray, R.styleable.TextAppearance_android_textColorHint);
        MaterialResources.getColorStateList(context, typedArray, R.styleable.TextAppearance_android_textColorLink);
        this.textStyle = typedArray.getInt(R.styleable.TextAppearance_android_textStyle, 0);
        this.fontFamily = typedArray.getInt(R.styleable.TextAppearance_android_typeface, 1);
        // fontIndex selects one of the two fontFamily attributes through AttrUtils; the resource
        // id at that index drives loading, and the string at it drives the name-based fallback.
        int fontIndex = AttrUtils.getIndexWithValue(typedArray, R.styleable.TextAppearance_fontFamily, R.styleable.TextAppearance_android_fontFamily);
        this.fontId = typedArray.getResourceId(fontIndex, 0);
        this.fontName = typedArray.getString(fontIndex);
        typedArray.getBoolean(R.styleable.TextAppearance_textAllCaps, false);
        this.shadowColor = MaterialResources.getColorStateList(context, typedArray, R.styleable.TextAppearance_android_shadowColor);
        this.shadowDx = typedArray.getFloat(R.styleable.TextAppearance_android_shadowDx, 0.0f);
        this.shadowDy = typedArray.getFloat(R.styleable.TextAppearance_android_shadowDy, 0.0f);
        this.shadowRadius = typedArray.getFloat(R.styleable.TextAppearance_android_shadowRadius, 0.0f);
        // recycle returns the TypedArray for reuse, so every read has to come before it.
        typedArray.recycle();
    }

    /**
     * Builds a fallback only while typeface is null. It tries the family name first, then the
     * typeface index: 1, 2 and 3 give sans serif, serif and monospace, and any other value the
     * default. The text style is applied on top.
     */
    public final void createTypeface() {
        if (this.typeface == null && this.fontName != null) {
            this.typeface = Typeface.create(this.fontName, this.textStyle);
        }
        if (this.typeface == null) {
            switch (this.fontFamily) {
                default: {
                    this.typeface = Typeface.DEFAULT;
                    break;
                }
                case 3: {
                    this.typeface = Typeface.MONOSPACE;
                    break;
                }
                case 2: {
                    this.typeface = Typeface.SERIF;
                    break;
                }
                case 1: {
                    this.typeface = Typeface.SANS_SERIF;
                    break;
                }
            }
            if (this.typeface != null) {
                this.typeface = Typeface.create(this.typeface, this.textStyle);
            }
        }
    }

    public Typeface loadFont(Context context) {
        if (this.fontLoaded) {
            return this.typeface;
        }
        // A restricted context skips resource loading and goes straight to the fallback.
        if (!context.isRestricted()) {
            try {
                // On success the text style is applied on top of the loaded font.
                this.typeface = ResourcesCompat.getFont(context, this.fontId);
                if (this.typeface != null) {
                    this.typeface = Typeface.create(this.typeface, this.textStyle);
                }
            }
            catch (UnsupportedOperationException | Resources.NotFoundException exception) {
                // falls back to the default typeface below
            }
            catch (Exception exception) {
                Log.d("TextAppearance", "Error loading font " + this.fontName, (Throwable)exception);
            }
        }
        // Also runs after a successful load, but then changes nothing because typeface is already
        // set.
        this.createTypeface();
        // Marking the font as loaded makes later calls return the cached result without touching
        // resources.
        this.fontLoaded = true;
        return this.typeface;
    }

    public void loadFontAsync(Context context, final TextPaint textPaint, final ResourcesCompat.FontCallback callback) {
        if (this.fontLoaded) {
            this.applyTypeface(textPaint, this.typeface);
            return;
        }
        // The fallback is set first so the paint has a typeface while the request is pending.
        this.createTypeface();
        if (context.isRestricted()) {
            this.fontLoaded = true;
            this.applyTypeface(textPaint, this.typeface);
            return;
        }
        try {
            ResourcesCompat.getFont(context, this.fontId, (ResourcesCompat.FontCallback)new ResourcesCompat.FontCallback(){

                @Override
                public void onFontRetrieved(Typeface typeface) {
                    // On success the paint is updated and loaded state recorded before the
                    // caller's callback runs.
                    TextAppearance.this.typeface = Typeface.create(typeface, TextAppearance.this.textStyle);
                    TextAppearance.this.applyTypeface(textPaint, TextAppearance.this.typeface);
                    TextAppearance.this.fontLoaded = true;
                    callback.onFontRetrieved(TextAppearance.this.typeface);
                }

                @Override
                public void onFontRetrievalFailed(int reason) {
                    // On failure the fallback stays in typeface; this path does not update the
                    // paint.
                    TextAppearance.this.createTypeface();
                    TextAppearance.this.fontLoaded = true;
                    callback.onFontRetrievalFailed(reason);
                }
            }, null);
        }
        catch (UnsupportedOperationException | Resources.NotFoundException exception) {
            // When the request cannot be issued, loading is marked finished and the caller is told
            // the font was not found; the generic branch below only logs and leaves fontLoaded
            // false.
            this.fontLoaded = true;
            this.applyTypeface(textPaint, this.typeface);
            callback.onFontRetrievalFailed(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND);
        }
        catch (Exception exception) {
            Log.d("TextAppearance", "Error loading font " + this.fontName, (Throwable)exception);
        }
    }

    public void updateDrawState(Context context, TextPaint textPaint, ResourcesCompat.FontCallback callback) {
        this.applyFont(context, textPaint, callback);
        // Without a colour list the text is opaque black (-16777216 is 0xFF000000); without a
        // shadow list the shadow colour is 0, fully transparent.
        int color = this.textColor != null ? this.textColor.getColorForState(textPaint.drawableState, this.textColor.getDefaultColor()) : -16777216;
        textPaint.setColor(color);
        float radius = this.shadowRadius;
        float dx = this.shadowDx;
        float dy = this.shadowDy;
        color = this.shadowColor != null ? this.shadowColor.getColorForState(textPaint.drawableState, this.shadowColor.getDefaultColor()) : 0;
        textPaint.setShadowLayer(radius, dx, dy, color);
    }

    public void applyFont(Context context, TextPaint textPaint, ResourcesCompat.FontCallback callback) {
        if (TextAppearanceConfig.shouldLoadFontSynchronously()) {
            this.applyTypeface(textPaint, this.loadFont(context));
        } else {
            this.loadFontAsync(context, textPaint, callback);
            // While the request is pending the paint gets the fallback now; loadFontAsync has
            // already applied the typeface whenever it finished loading itself.
            if (!this.fontLoaded) {
                this.applyTypeface(textPaint, this.typeface);
            }
        }
    }

    public void applyTypeface(TextPaint textPaint, Typeface typeface) {
        textPaint.setTypeface(typeface);
        // style bits the typeface itself cannot provide are faked on the paint
        int missingStyle = ~typeface.getStyle() & this.textStyle;
        boolean fakeBold = (missingStyle & 1) != 0;
        textPaint.setFakeBoldText(fakeBold);
        float skew = (missingStyle & 2) != 0 ? -0.25f : 0.0f;
        textPaint.setTextSkewX(skew);
        // The size is set here so that every typeface application also carries it.
        textPaint.setTextSize(this.textSize);
    }

}
