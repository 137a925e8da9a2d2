/*
 * Shows and edits the saved user-experience setting. The value is loaded on create, each toggle
 * flips it in memory and updates the icon and text, and the current value is written back on every
 * pause.
 */
package com.valvatec.checker.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selfie.beautycam.camera.makeup.R;

import app.editor.ConsentPrefs;

public class UserPlanActivity extends Activity {

  public static int layoutRes = R.layout.gdpr_activity_user_plan;
  public ImageView toggleView;
  public TextView contentView;
  public boolean enabled = true;

  public static void start(Context context, int layoutRes) {
    // The layout is static, so it also applies to later launches until changed.
    UserPlanActivity.layoutRes = layoutRes;
    context.startActivity(new Intent(context, UserPlanActivity.class));
  }

  public final void updateState(boolean enabled) {
    this.enabled = enabled;
    toggleView.setSelected(enabled);
    contentView.setText(enabled ? R.string.gdpr_user_plan_content : R.string.gdpr_user_plan_content_deny);
  }

  public void onClickBack(View view) {
    finish();
  }

  public void onClickToggle(View view) {
    // The assignment flips the field before updateState, which then sets it to the same value.
    updateState(enabled = !enabled);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(layoutRes);
    toggleView = findViewById(R.id.iv_toggle);
    contentView = findViewById(R.id.tv_content);
    updateState(ConsentPrefs.isUserExperienceEnabled(this));
  }

  @Override
  public void onPause() {
    super.onPause();
    // Saving on pause persists the choice whenever the screen leaves the foreground, not only when
    // back is pressed.
    ConsentPrefs.setUserExperienceEnabled(this, enabled);
  }
}
