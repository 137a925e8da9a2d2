/*
 * Shows a permission prompt with a message and one action button, configured through the nested
 * Builder and reporting each show and close to StatsReporter under event "cpr". The constructor
 * inflates the layout, and the first show() runs onCreate, which sets the view, sizes the window
 * and wires the button and back key. Every show() also registers a receiver for the
 * system-dialog-close broadcast, and dismiss() unregisters it, so closeReceiver is set only
 * between those two calls. The button runs Callback.onConfirm, back-key release dismisses the
 * dialog, and a home or recent-apps press is only reported.
 */
package cn.garrilix.motu.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selfie.beautycam.camera.makeup.R;

import app.editor.StatsReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissionSettingDialog extends Dialog {
    public Context context;
    /**
     * Applied in setupWindow; the Builder's default is false.
     */
    public boolean cancelableOnTouchOutside;
    /**
     * Window width in pixels, by default 90% of the activity's display width.
     */
    public int width;
    public String content;
    public int saveButtonTextRes;
    public View contentView;
    public TextView contentText;
    public TextView saveButton;
    public Callback callback;
    /**
     * Sent as "type" in every stats event, defaulting to "common".
     */
    public String type;
    /**
     * Sent as "dlg_type"; Builder.build() always sets it from the button label.
     */
    public String dialogType;
    /**
     * Non-null only while registered with context, so dismiss() and registerHomeReceiver() can
     * tell whether an unregister is needed.
     */
    public BroadcastReceiver closeReceiver;

    /**
     * Copies the builder's settings and inflates the layout here, before onCreate, so contentView
     * already exists when onCreate installs it.
     */
    public PermissionSettingDialog(Builder builder, int themeRes) {
        super(Builder.getContext(builder), themeRes);
        this.context = Builder.getContext(builder);
        this.cancelableOnTouchOutside = Builder.isCancelable(builder);
        this.width = Builder.getWidth(builder);
        this.content = Builder.getContent(builder);
        int iconRes = Builder.getIconRes(builder);
        this.contentView = View.inflate(this.context, R.layout.permission_setting_dialog, null);

        this.saveButtonTextRes = Builder.getBtnTextRes(builder);
        this.callback = Builder.getCallback(builder);
        this.type = Builder.getType(builder);
        this.dialogType = Builder.getDialogType(builder);
    }

    /**
     * Called from onCreate after setContentView; binds the text and button inside contentView and
     * installs the key listener.
     */
    public void setupViews() {
        contentText = contentView.findViewById(R.id.permission_dialog_content);
        contentText.setText(content);
        saveButton = contentView.findViewById(R.id.permission_dialog_save);
        saveButton.setText(saveButtonTextRes);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the click is reported, and this handler does not
                // dismiss the dialog itself.
                callback.onConfirm();
                try {
                    JSONObject jobj = new JSONObject();
                    jobj.put("act", "cl_dlg");
                    jobj.put("dlg_type", dialogType);
                    jobj.put("type", type);
                    jobj.put("rst", "btn");
                    StatsReporter.getInstance(getContext()).sendEvent("cpr", jobj);
                } catch (JSONException ignored) {
                }
            }
        });

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first release of the back key counts, so a held key that repeats is
                // dismissed and reported once.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dialog.dismiss();
                    try {
                        JSONObject jobj = new JSONObject();
                        jobj.put("act", "cl_dlg");
                        jobj.put("dlg_type", dialogType);
                        jobj.put("type", type);
                        jobj.put("rst", "back");
                        StatsReporter.getInstance(getContext()).sendEvent("cpr", jobj);
                    } catch (JSONException ignored) {
                    }
                }
                // Returning false leaves the key unconsumed, so the dialog's own key handling
                // still sees it.
                return false;
            }
        });
    }

    /**
     * Overrides only the width of the current window attributes; the height keeps whatever the
     * theme gives.
     */
    public final void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = width;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(cancelableOnTouchOutside);
    }

    /**
     * Unregisters after the base dismiss and clears the field, so a second dismiss() does not
     * unregister the same receiver twice, which Android rejects with IllegalArgumentException.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (closeReceiver != null) {
            context.unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
    }

    /**
     * Drops any receiver left from an earlier show() first, so repeated show() calls leave exactly
     * one receiver registered.
     */
    public final void registerHomeReceiver() {
        if (closeReceiver != null) {
            context.unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
        IntentFilter intentFilter = new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    // only the home and recent-apps keys are reported
                    String reason = intent.getStringExtra("reason");
                    // A home or recent-apps press only adds a "home" close report; the dialog
                    // itself stays open.
                    if (reason != null
                            && (reason.equals("homekey") || reason
                            .equals("recentapps"))) {
                        try {
                            JSONObject jobj = new JSONObject();
                            jobj.put("act", "cl_dlg");
                            jobj.put("dlg_type", dialogType);
                            jobj.put("type", type);
                            jobj.put("rst", "home");
                            StatsReporter.getInstance(getContext()).sendEvent("cpr", jobj);
                        } catch (JSONException ignored) {
                        }
                    }
                }
            }
        };
        context.registerReceiver(closeReceiver, intentFilter);
    }

    /**
     * Runs on the first show(); the view must be set before setupWindow and setupViews.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        setupWindow();
        setupViews();
    }

    @Override
    public void show() {
        // super.show() triggers onCreate on the first call, so views exist before the receiver and
        // the "sh_dlg" report.
        super.show();
        registerHomeReceiver();
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("act", "sh_dlg");
            jobj.put("dlg_type", dialogType);
            jobj.put("type", type);
            StatsReporter.getInstance(getContext()).sendEvent("cpr", jobj);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Receives the action-button press; there is no callback for back or home.
     */
    public interface Callback {
        void onConfirm();
    }

    /**
     * Collects settings, with defaults for type, theme, icon and button text, and derives
     * dialogType in build().
     */
    public static class Builder {
        public String type = "common";
        public String dialogType = "gd_dlg";
        public Context context;
        public boolean cancelable = false;
        public int width;
        public String content;
        public int iconRes = R.drawable.permission_storage;
        public int themeRes = R.style.PermissionSettingDialog;

        public int btnTextRes = R.string.permission_dialog_btn_ok;
        public Callback callback;

        /**
         * The context must be an Activity or the cast throws ClassCastException; a 1080-pixel-wide
         * display gives width (int)(1080 * 0.9) = 972.
         */
        public Builder(Context context) {
            this.context = context;
            this.width = (int) (((Activity) context)
                    .getWindowManager().getDefaultDisplay().getWidth() * 0.9);
        }

        public static Context getContext(Builder builder) {
            return builder.context;
        }

        public static boolean isCancelable(Builder builder) {
            return builder.cancelable;
        }

        public static int getWidth(Builder builder) {
            return builder.width;
        }

        public static String getContent(Builder builder) {
            return builder.content;
        }

        public static int getIconRes(Builder builder) {
            return builder.iconRes;
        }

        public static int getBtnTextRes(Builder builder) {
            return builder.btnTextRes;
        }

        public static Callback getCallback(Builder builder) {
            return builder.callback;
        }

        public static String getType(Builder builder) {
            return builder.type;
        }

        public static String getDialogType(Builder builder) {
            return builder.dialogType;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }
        public Builder setType(String type) {
            this.type = type;
            return this;
        }
        /**
         * A null resource leaves the default icon in place.
         */
        public Builder setIconRes(Integer res) {
            if (res != null) {
                this.iconRes = res;
            }
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setBtnTextRes(int res) {
            this.btnTextRes = res;
            return this;
        }

        /**
         * The button label chooses the reported dialog type: the "goto" label gives "gd_dlg", any
         * other, including the default "ok" label, gives "dnd_dlg", so the field's initial value
         * is always replaced.
         */
        public PermissionSettingDialog build() {
            if (btnTextRes == R.string.permission_dialog_btn_goto) {
                dialogType = "gd_dlg";
            } else {
                dialogType = "dnd_dlg";
            }
            return new PermissionSettingDialog(this, themeRes);
        }


    }

}
