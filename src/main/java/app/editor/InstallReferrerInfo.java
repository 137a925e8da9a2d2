/*
 * Wraps a Bundle and reads three install-referrer values from it by fixed keys.
 */
package app.editor;

import android.os.Bundle;

public class InstallReferrerInfo {
  public final Bundle extras;

  public InstallReferrerInfo(Bundle extras) {
    this.extras = extras;
  }

  public String getInstallReferrer() {
    // Bundle.getString returns null and getLong returns 0 when a key is absent.
    return extras.getString("install_referrer");
  }

  public long getReferrerClickTimestampSeconds() {
    return extras.getLong("referrer_click_timestamp_seconds");
  }

  public long getInstallBeginTimestampSeconds() {
    return extras.getLong("install_begin_timestamp_seconds");
  }
}
