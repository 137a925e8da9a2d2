/*
 * Keeps two consent switches in a private SharedPreferences file, opened once through the
 * application context and cached in a static field with double-checked locking; setters write
 * asynchronously with apply.
 */
package app.editor;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentPrefs {

    public static SharedPreferences prefs;


    /**
     * The context only supplies its application context on the first call; later calls ignore it.
     */
    public static SharedPreferences getPrefs(Context ctx) {
        if(prefs == null){
            synchronized (ConsentPrefs.class){
                if(prefs == null){
                    prefs = ctx.getApplicationContext().getSharedPreferences("consent_config", Context.MODE_PRIVATE);
                }
            }

        }
        return prefs;
    }

    private static final String KEY_USER_EXPERIENCE_PLAN = "uauep";
    private static final String KEY_USER_PERSONALIZED = "uap";

    /**
     * Defaults to enabled when never set, while the personalized flag defaults to disabled.
     */
    public static boolean isUserExperienceEnabled(Context ctx){
        return getPrefs(ctx).getBoolean(KEY_USER_EXPERIENCE_PLAN, true);
    }

    public static boolean isPersonalizedEnabled(Context ctx){
        return getPrefs(ctx).getBoolean(KEY_USER_PERSONALIZED, false);
    }

    public static void setUserExperienceEnabled(Context ctx,boolean enabled){
        getPrefs(ctx).edit().putBoolean(KEY_USER_EXPERIENCE_PLAN, enabled).apply();
    }

    public static void setPersonalizedEnabled(Context ctx,boolean enabled){
        getPrefs(ctx).edit().putBoolean(KEY_USER_PERSONALIZED, enabled).apply();
    }

}
