/*
 * Answers language questions by reading the language_tag string resource, so each answer follows
 * whichever localized resources the app loaded.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;

public class LocaleUtils2 {

    /**
     * 获取当前语言环境
     *
     * @param context 上下文对象
     * @return 当前语言环境描述字符串
     */
    public static String getLanguage(Context context) {
        // With no context this reports "zh-CN", while the boolean checks below report false.
        if (context == null) {
            return "zh-CN";
        }
        return context.getResources().getString(R.string.language_tag);
    }

    /**
     * 判断是否是中文语言环境
     *
     * @param context 上下文对象
     * @return true：中文，false：非中文
     */
    public static boolean isChinese(Context context) {
        if (context == null) {
            return false;
        }
        String language = context.getResources().getString(R.string.language_tag);
        // Both the simplified (zh-CN) and traditional (zh-TW) tags count as Chinese.
        return "zh-CN".equals(language) || "zh-TW".equals(language);
    }

    /**
     * True only for the simplified Chinese (zh-CN) resources.
     */
    public static boolean isSimplifiedChinese(Context context) {
        if (context == null) {
            return false;
        }
        return "zh-CN".equals(context.getResources().getString(R.string.language_tag));
    }

    /**
     * 判断是否是日文语言环境
     *
     * @param context 上下文对象
     * @return true：日文，false：非日文
     */
    public static boolean isJapanese(Context context) {
        if (context == null) {
            return false;
        }
        String language = context.getResources().getString(R.string.language_tag);
        // Exact match on "ja", so a tag such as "ja-JP" returns false.
        return "ja".equals(language);
    }
}
