package app.editor;

import androidx.core.app.NotificationManagerCompat;

/**
 * Whether the notification SDK may post: the user has not turned this app's notifications off.
 */
public class NotificationSettings {
    public static boolean isEnabled() {
        return NotificationManagerCompat.from(ConfigSaver.getContext()).areNotificationsEnabled();
    }
}
