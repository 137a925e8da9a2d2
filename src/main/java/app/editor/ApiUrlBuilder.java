package app.editor;

import android.content.Context;
import android.net.Uri;

/**
 * URLs of the sticker store API. They all live under {base}/rs, where base is the backend's base
 * URL setting (ConfigFetcher.getBaseUrl). A page number or size below 0 is left out.
 */
public class ApiUrlBuilder {

    public static String defaultUrl(Context context) {
        return base(context).appendPath("groups").build().toString();
    }

    /**
     * The items of one list, such as the store's "mall" banner.
     */
    public static String bannersUrl(Context context, String key) {
        return base(context).appendPath("list").appendQueryParameter("key", key).build().toString();
    }

    public static String materialUrl(Context context, String id) {
        return base(context).appendPath("material").appendQueryParameter("id", id).build().toString();
    }

    public static String categoryMaterialsUrl(Context context, String key, int pageNo, int pageSize) {
        return paged(base(context).appendPath("category"), key, pageNo, pageSize);
    }

    public static String graffitiMaterialsUrl(Context context, String key, int pageNo, int pageSize) {
        return paged(base(context).appendPath("graffiti"), key, pageNo, pageSize);
    }

    private static Uri.Builder base(Context context) {
        return Uri.parse(ConfigFetcher.getBaseUrl(context)).buildUpon().appendPath("rs");
    }

    private static String paged(Uri.Builder builder, String key, int pageNo, int pageSize) {
        builder.appendQueryParameter("key", key);
        if (pageNo >= 0) {
            builder.appendQueryParameter("pno", String.valueOf(pageNo));
        }
        if (pageSize >= 0) {
            builder.appendQueryParameter("psize", String.valueOf(pageSize));
        }
        return builder.build().toString();
    }
}
