package com.teldato.resstore.utils;

import android.content.Context;

import com.bumptech.glide.Registry;

import java.io.InputStream;
import java.lang.ref.WeakReference;

import app.editor.StringStreamLoader;
import app.editor.j20;
import app.editor.vu;
import app.editor.wu;

public class StoreGlideModule implements j20 {

    public static WeakReference<Context> appContextRef;

    /**
     * Returns null until b has run, or once the weakly held context has been collected.
     */
    public static Context getAppContext() {
        if (appContextRef == null) {
            return null;
        }
        return appContextRef.get();
    }

    @Override
    public void a(Context context, wu builder) {
    }

    @Override
    public void b(Context context, vu glide, Registry registry) {
        // The application context is stored rather than the one passed in.
        appContextRef = new WeakReference<>(context.getApplicationContext());
        registry.o(String.class, InputStream.class, new StringStreamLoader.StringStreamLoaderFactory());
    }
}
