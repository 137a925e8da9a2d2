package app.editor;

import android.content.Context;

public class ImageLoaderHolder {

    public static s40 instance;

    public static s40 getInstance(Context context) {
        if (instance == null) {
            Context context2 = context.getApplicationContext();
            s40.b_2 builder = new s40.b_2(context2);
            builder.c(DownloaderFactory.create(context.getApplicationContext()));
            instance = builder.a();
        }
        return instance;
    }
}
