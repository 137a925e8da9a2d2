package app.editor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Marks the user active whenever a page resumes: keeps the time of the first activity
 * (AppPrefs.getActiveTime) and reports active level 1, which is flushed at once, on the first
 * resume of each calendar day.
 */
public class ResumeReporter {

    public static void report(Context context, int from) {
        long now = System.currentTimeMillis();
        AppPrefs.initActiveTime(context, now);
        SharedPreferences prefs = context.getSharedPreferences("resume_report", Context.MODE_PRIVATE);
        if (!DateUtil.isSameDay(now, prefs.getLong("last_active_report", 0))) {
            prefs.edit().putLong("last_active_report", now).apply();
            StatsReporter.getInstance(context).reportActiveLevel(1);
        }
    }
}
