/*
 * Reacts to screen-on broadcasts when NotificationSettings is enabled. tryShowNotification walks
 * NotificationStore.resultGroups in order and picks a builder by each group's count: 0 small, 1
 * medium, 2 large.
 */
package com.notification.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.editor.LargeRemoteViewBuilder;
import app.editor.MediumRemoteViewBuilder;
import app.editor.NotificationSettings;
import app.editor.NotificationStore;
import app.editor.RemoteViewBuilder;
import app.editor.ResultGroup;
import app.editor.SmallRemoteViewBuilder;

public class ScreenReceiver extends BroadcastReceiver {

    public static void tryShowNotification() {
        for (ResultGroup group : NotificationStore.resultGroups) {
            RemoteViewBuilder builder = null;
            if (group.getCount() == 0) builder = new SmallRemoteViewBuilder();
            if (group.getCount() == 1) builder = new MediumRemoteViewBuilder();
            if (group.getCount() == 2) builder = new LargeRemoteViewBuilder();
            // Only the first group whose builder reports available gets its items and ends the
            // walk. Other counts, or an unavailable builder, move on to the next group.
            if (builder != null && builder.isAvailable()) {
                builder.setItems(group.getItems());
                return;
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            if (!NotificationSettings.isEnabled()) return;
            tryShowNotification();
        }
    }
}
