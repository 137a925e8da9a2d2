package app.editor;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads one font file from the app's assets; FontCache2 keeps one loader per font path.
 */
public final class TypefaceLoader {

    public final Typeface typeface;

    public TypefaceLoader(Context context, String font) {
        typeface = Typeface.createFromAsset(context.getAssets(), font);
    }
}
