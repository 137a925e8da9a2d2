/*
 * Keeps one TypefaceLoader per font string, creating it on first request and returning that same
 * instance afterward.
 */
package app.editor;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class FontCache2 {

	public final Map<String,TypefaceLoader> cache;
	public final Context context;

	public FontCache2(Context context) {
		this.context = context;
		cache = new HashMap<String,TypefaceLoader>();
	}

	public TypefaceLoader getOrCreate(String font) {
		if (cache.containsKey(font)) {
			return cache.get(font);
		} else {
			TypefaceLoader tl = new TypefaceLoader(context, font);
			cache.put(font, tl);
			return tl;
		}
	}
}
