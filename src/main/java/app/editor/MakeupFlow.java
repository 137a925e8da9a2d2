/*
 * Opens a photo in the makeup editor and supplies the handler that reacts to the editor's events,
 * together with the exit dialog and its stats events. openImage, start and startWithRecommend all
 * go through openImageEditor. That method turns the path into an existing file and passes an
 * anonymous PhotoActionHandler to AppContext.openPhotoEditor. When the editor calls isAvailable,
 * the handler shows a keep/discard dialog. Discard runs the static pendingLaunch once, clears it
 * and finishes the activity. A result with code 0 opens the single-card result screen, and reset
 * returns to the camera.
 */
package app.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrilix.gpucamera.ActivityGPUCamera;
import cn.garrilix.motu.photowonder.MainApplication;
import cn.garrilix.motu.resultpage.SingleCardResultActivity;

import com.selfie.beautycam.camera.makeup.R;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 化妆流程
 */

public class MakeupFlow {
    /**
     * Holds an intent to be started later, after the user discards the edit.
     */
    public static class PendingLaunch {
        public Intent intent;

        public PendingLaunch(Intent intent) {
            this.intent = intent;
        }

        /**
         * A null intent does nothing.
         */
        public void launch() {
            if (intent != null) {
                // This starts from the application context, not an activity, so the intent must
                // carry FLAG_ACTIVITY_NEW_TASK (as reset below does).
                MainApplication.getAppInstance().startActivity(intent);
            }
        }
    }

    /**
     * Static, so it is shared by every dialog. It is set through setPendingLaunch and cleared
     * after the first discard that uses it.
     */
    public static PendingLaunch pendingLaunch;

    public static Dialog createDialog(final Activity activity) {
        return buildDialog(activity);
    }

    public static void reportDialogShown() {
        logDialogShown();
    }

    public static void reportKeepClick() {
        logKeepClick();
    }

    public static void reportDiscardClick() {
        logDiscardClick();
    }

    /**
     * The back button can cancel the dialog but a touch outside cannot. Keep only dismisses and
     * logs. Discard also launches any pending intent and finishes the activity.
     */
    public static Dialog buildDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.Dialog_loading_noDim);
        View view = View.inflate(activity, R.layout.collage_sticker_abandon_dialog, null);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        TextView dialogTitleKeep = (TextView) view.findViewById(R.id.dialog_title_keep);
        dialogTitleKeep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                reportKeepClick();
            }
        });
        TextView dialogTitleDiscard = (TextView) view.findViewById(R.id.dialog_title_discard);
        dialogTitleDiscard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (pendingLaunch != null) {
                    // Launched before the field is cleared, so a stored launch runs at most once.
                    // A later discard finds it null.
                    pendingLaunch.launch();
                    pendingLaunch = null;
                }
                reportDiscardClick();
                // The activity is finished after the pending launch has started, whether or not a
                // launch existed.
                activity.finish();
            }
        });
        return dialog;
    }


    /**
     * Sends one recommendation-shown event tagged as coming from photo makeup.
     */
    public static void logPhotoMakeupRecommend() {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("hb_rec_show", "PEPhotoWonder");
            jsonObj.put("hb_rec_show_from", "from_photo_makeup");
            StatsReporter.getInstance(MainApplication.getAppInstance()).sendEvent("hb_rec_k_pepw", jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The three exit-dialog log methods send the same event name, each with a different flag key
     * set to 1. JSON errors are silently dropped.
     */
    public static void logDiscardClick() {
        JSONObject content = new JSONObject();
        try {
            content.put("make_up_exit_dialog_discard_click", 1);
            StatsReporter.getInstance(MainApplication.getAppInstance()).sendEvent("make_up_exit_dialog", content);
        } catch (JSONException e) {
        }
    }

    public static void logKeepClick() {
        JSONObject content = new JSONObject();
        try {
            content.put("make_up_exit_dialog_keep_click", 1);
            StatsReporter.getInstance(MainApplication.getAppInstance()).sendEvent("make_up_exit_dialog", content);
        } catch (JSONException e) {
        }
    }

    public static void logDialogShown() {
        JSONObject content = new JSONObject();
        try {
            content.put("make_up_exit_dialog_show", 1);
            StatsReporter.getInstance(MainApplication.getAppInstance()).sendEvent("make_up_exit_dialog", content);
        } catch (JSONException e) {
        }
    }

    public static void setPendingLaunch(PendingLaunch launcher) {
        pendingLaunch = launcher;
    }

    /**
     * Opens the photo in the makeup editor on its first tab and item.
     */
    public static void openImage(Activity activity, String filePath, int type, int enter) {
        // Passing 0 for both opens the editor on its first tab and first item.
        openImageEditor(activity, filePath, type, enter, 0, 0);
    }

    public static void start(Activity activity, String filePath, int type, int enter) {
        openImage(activity, filePath, type, enter);
    }

    /**
     * Opens the photo in the makeup editor on the tab and item a recommendation names.
     */
    public static void startWithRecommend(Activity activity, String filePath, int type, int enter,
            int fromTab, int fromPosition) {
        openImageEditor(activity, filePath, type, enter, fromTab, fromPosition);
    }

    /**
     * type 1: uriPath is a file URI; type 2: a file path. fromTab and fromPosition pick the tab and
     * item the editor opens on.
     */
    public static void openImageEditor(final Activity activity, String uriPath, int type, final int enter, int fromTab, int fromPosition) {
        // A null or empty path opens nothing.
        if (TextUtils.isEmpty(uriPath)) {
            return;
        }
        File file = null;
        // A URI with bad syntax leaves file null and nothing opens. Types other than 1 and 2 also
        // leave file null.
        if (type == 1) {
            try {
                file = new File(new URI(uriPath));
            } catch (URISyntaxException e1) {
            }
        } else if (type == 2) {
            file = new File(uriPath);
        }
        // Nothing opens if the file does not exist on disk.
        if (file == null || !file.exists()) {
            return;
        }
        Uri mUri = Uri.fromFile(file);

        AppContext.openPhotoEditor(activity, mUri, true, fromTab, fromPosition, new PhotoActionHandler() {
            // Always returns true. A failure while showing the dialog is swallowed, and only a
            // dialog that actually appears is reported.
            @Override
            public boolean isAvailable(Activity activity) {
                // A new dialog is built on every exit request and stored in this handler, so
                // dismiss sees the latest one.
                dialog = MakeupFlow.createDialog(activity);
                if (dialog != null) {
                    try {
                        if (!dialog.isShowing()) {
                            dialog.show();
                            MakeupFlow.reportDialogShown();
                        }
                    } catch (Exception e) {
                    }
                }
                return true;
            }

            @Override
            public boolean updateState(boolean isRecommend, boolean islikeRecomended) {
                return true;
            }

            @Override
            public void reset() {
                Intent intent = new Intent(MainApplication.getAppInstance(), ActivityGPUCamera.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("extra_from", 5);
                MainApplication.getAppInstance().startActivity(intent);
            }

            @Override
            public void attachTo(RelativeLayout layout) {
                this.layout = layout;
                layout.setVisibility(View.GONE);
            }

            @Override
            public void handleResult(Activity activity, int resultcode, Uri uri) {
                // Ignores results without a URI, results with an empty path, and any result code
                // other than 0.
                if (uri == null) {
                    return;
                }
                if (TextUtils.isEmpty(uri.getPath())) {
                    return;
                }
                if (resultcode != 0) {
                    return;
                }

                Intent result = new Intent(activity, SingleCardResultActivity.class);
                Bundle bun = new Bundle();
                bun.putString("share_uri", uri.toString());
                // enter 1 maps to activity_enter 4, and every other value maps to 3.
                if (enter == 1) {
                    bun.putInt("activity_enter", 4);
                } else {
                    bun.putInt("activity_enter", 3);
                }

                result.putExtras(bun);
                activity.startActivity(result);
                StatsReporter.getInstance(activity).reportResultFrom("makeup", "from_main");
            }

            @Override
            public void dismiss() {
                try {
                    // Reports only when the dialog last built by isAvailable is still on screen.
                    // Exceptions here are swallowed.
                    if (dialog != null && dialog.isShowing()) {
                        reportDialogShown();
                    }
                    if (layout != null) {
                        layout.setVisibility(View.GONE);
                    }
                    if (layout != null && layout.getVisibility() == View.VISIBLE) {
                        logPhotoMakeupRecommend();
                    }
                } catch (Exception e) {
                }
            }

            // dialog holds the latest dialog from isAvailable, and layout holds the view given to
            // attachTo.
            public Dialog dialog;

            public RelativeLayout layout;
        });
    }
}
