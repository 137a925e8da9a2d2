/*
 * Flushes the stats reporter's queued events whenever any broadcast reaches this receiver,
 * whatever its action or extras.
 */
package cn.garrilix.motu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.editor.StatsReporter;

public class AliveReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        StatsReporter.getInstance(context).sendPendingEvents();
    }
}
