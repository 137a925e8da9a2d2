/*
 * Shows a full-screen dialog that holds a PopMenuView, with a 0.4 dim and its own window
 * animations. It is dismissed either by picking any menu entry or by tapping the surrounding
 * container.
 */
package cn.garrilix.motu.setting;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import cn.garrilix.motu.view.PopMenuView;

import com.selfie.beautycam.camera.makeup.R;

public class SettingPopMenuDialog extends Dialog {
    public SettingPopMenuDialog(Context context) {
        super(context, R.style.PEFullScreenDialog_Clear);
        // Inflated with no parent, because setContentView below attaches the view to the dialog
        // window.
        View view = LayoutInflater.from(context).inflate(R.layout.dlg_setting_pop_menu, null);
        PopMenuView popMenuView = (PopMenuView) view.findViewById(R.id.dlg_setting_pop_view);
        popMenuView.setOnMenuItemClickListener(new PopMenuView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int index) {
                dismiss();
            }
        });
        setContentView(view);
        // Has to come after setContentView, since Dialog.findViewById only searches the content
        // that is already set.
        findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Window dialogWindow = getWindow();
        // With no window, the dim and the animation are skipped, but both dismiss listeners are
        // already in place.
        if (null == dialogWindow) {
            return;
        }
        dialogWindow.setDimAmount(0.4f);

        dialogWindow.setWindowAnimations(R.style.SettingPopMenuDialogStyle);
    }
}
