package app.editor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The preferences of the notification SDK: its limits from the remote config (AbTestConfig) and
 * the show history of each strategy.
 */
public class NotifyConfig {
    public static SharedPreferences getPrefs() {
        return ConfigSaver.getContext().getSharedPreferences("notify_config", Context.MODE_PRIVATE);
    }
}
