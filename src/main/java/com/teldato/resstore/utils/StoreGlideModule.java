/*
 * A Glide module that, when Glide registers its components, stores a weak reference to the
 * application context for static lookup through getAppContext. It also places a
 * String-to-InputStream loader ahead of the built-in ones, while applyOptions keeps Glide's
 * defaults.
 */
package com.teldato.resstore.utils;

import android.content.Context;

import com.bumptech.glide.Registry;

import java.io.InputStream;
import java.lang.ref.WeakReference;

import app.editor.StringStreamLoader;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Glide;

public class StoreGlideModule implements GlideModule {

    public static WeakReference<Context> appContextRef;

    /**
     * Returns null until registerComponents has run, or once the weakly held context has been collected.
     */
    public static Context getAppContext() {
        if (appContextRef == null) {
            return null;
        }
        return appContextRef.get();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // The application context is stored rather than the passed one, and it is held weakly so
        // the static field does not keep it alive.
        appContextRef = new WeakReference<>(context.getApplicationContext());
        // prepend makes this factory the first one tried for String models, ahead of any loader
        // already registered.
        registry.prepend(String.class, InputStream.class, new StringStreamLoader.StringStreamLoaderFactory());
    }
}
