/*
 * Tags the calling thread's network traffic for TrafficStats accounting. It does nothing when
 * tagging is off or the platform is older than Ice Cream Sandwich. Both methods act on the current
 * thread only, so clearTag on the same thread removes a tag set by setTag.
 */
package app.editor;

import android.annotation.SuppressLint;
import android.net.TrafficStats;
import android.os.Build;

public class TrafficStatsUtils {
  public static final boolean debugEnabled = DebugConfig.loggingEnabled;
  /**
   * Not final, so it can be switched at runtime to turn tagging on or off for later calls.
   */
  public static boolean tagEnabled = DebugConfig.analyticsEnabled;

  @SuppressLint("NewApi")
  public static void setTag(int tag) {
    if (!tagEnabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      return;
    }
    if (debugEnabled) {
      DebugLog.debug(
          "BTrafficStatsUtils" + "set tag 0x" + Integer.toHexString(tag)
              + " for " + Thread.currentThread().getName());
      int currentTag = TrafficStats.getThreadStatsTag();
      // In debug builds, a tag other than 0 or -1 already on the thread is logged with a stack
      // trace, but the new tag still replaces it.
      if (currentTag != 0 && currentTag != -1) {
        DebugLog.error("Bad logic! traffic tag already set: 0x"
            + Integer.toHexString(currentTag));
        Thread.dumpStack();
      }
    }
    TrafficStats.setThreadStatsTag(tag);
  }

  @SuppressLint("NewApi")
  public static void clearTag() {
    if (!tagEnabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      return;
    }
    TrafficStats.clearThreadStatsTag();
  }
}
