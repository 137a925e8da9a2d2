/*
 * Asks for consent only when needed and reports the outcome through a callback that fires once.
 * launch stores the layout, privacy URL and callback in static fields read by the activity it
 * starts. The callback gets true when consent is not required, was already given, or the user
 * agrees, and false on back. invokeCallback clears the field after use, and a new launch replaces
 * any callback still pending.
 */
package com.valvatec.checker.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selfie.beautycam.camera.makeup.R;

import app.editor.ConsentPrefs;
import app.editor.ConsentRegion;
import app.editor.StatsReporter;
import app.editor.ToolFactory;

public class ConsentActivity extends Activity {

  public static int layoutRes = R.layout.gdpr_activity_consent;
  public static String privacyUrl;
  public static ToolFactory.ToggleCallback toggleCallback;

  public static void launch(Context context, boolean checkConfig, int layoutId, String privacyUrl, ToolFactory.ToggleCallback cb) {
    toggleCallback = cb;
    layoutRes = layoutId;
    ConsentActivity.privacyUrl = privacyUrl;
    // With checkConfig false, the region check is skipped and only the saved preference decides.
    if (!checkConfig || ConsentRegion.isConsentRequired(context)) {
      if (ConsentPrefs.isPersonalizedEnabled(context)) {
        invokeCallback(true);
      } else {
        // The screen is started without a result, so the answer comes back only through the static
        // callback.
        context.startActivity(new Intent(context, ConsentActivity.class));
      }
    } else {
      invokeCallback(true);
    }
  }

  public static void invokeCallback(boolean enabled) {
    ToolFactory.ToggleCallback callback = toggleCallback;
    if (callback != null) {
      callback.onToggled(enabled);
      // Clearing after the call makes each stored callback fire at most once.
      toggleCallback = null;
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // super finishes the screen, then the refusal is reported.
    invokeCallback(false);
  }

  public void onClickAgree(View view) {
    // The choice is saved before the callback runs.
    ConsentPrefs.setPersonalizedEnabled(this, true);
    finish();
    invokeCallback(true);
    StatsReporter.getInstance(this).reportGdprConsent(this, "main", "main_btn");
  }

  public void onClickTermsService(View view) {
    Intent intent = new Intent(this, PrivacyDetailActivity.class);
    // PrivacyDetailActivity reads this extra and falls back to its own page when the URL is null
    // or empty.
    intent.putExtra("pri_url", privacyUrl);
    startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Uses the layout passed to the last launch, or the class default if the screen was started
    // some other way.
    setContentView(layoutRes);
    StatsReporter.getInstance(this).reportShare(this, "main");
  }

  /**
   * If the screen is destroyed without agree or back, the callback is dropped and never fires. A
   * configuration change keeps it for the recreated screen.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (toggleCallback != null && !isChangingConfigurations()) {
      toggleCallback = null;
    }
  }

}
