/*
 * Two-choice dialog whose save and exit buttons forward the choice to the listener, which must be
 * set before any click because it is called without a null check; the getTracker override adds an
 * sbs flag to every show and click event.
 */
package com.zalratec.funface.dialog;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.view.View;

import app.editor.StatsReporter;

public class EmotionMakerBackDialog extends BaseDialog implements View.OnClickListener {

  public BackDialogListener listener;

  public EmotionMakerBackDialog(Context context) {
    super(context);
  }

  public interface BackDialogListener {

    public void onSave();
    public void onExit();
  }

  @Override
  public StatsReporter.EventBuilder getTracker() {
    StatsReporter.EventBuilder tracker = super.getTracker();
    tracker.put("sbs", Boolean.TRUE);
    return tracker;
  }

  @Override
  public void onClick(View v) {
    int vId = v.getId();
    if (vId == R.id.emotionBackSave) {
      trackClick("se_sv");
      listener.onSave();
      dismiss();
    } else if (vId == R.id.emotionBackExit) {
      trackClick("se_exit");
      // Unlike save, exit leaves the dialog open here.
      listener.onExit();
    }
  }

  @Override
  public String getDialogName() {
    return "se_em_bck_dlg";
  }
}
