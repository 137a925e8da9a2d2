package app.editor;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.selfie.beautycam.camera.makeup.R;

/**
 * Changes the app's launcher icon by asking the launcher to pin a shortcut to the app with the
 * given icon; each icon type is one shortcut id, so asking again for a type updates it.
 */
public class IconChanger {

    public static void changeIcon(Context context, int type, int iconRes) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            return;
        }
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "launcher_icon_" + type)
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, iconRes))
                .setIntent(launch.setAction(Intent.ACTION_MAIN))
                .build();
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }
}
