/*
 * Handles a broadcast by switching the launcher icon on a background executor, so onReceive does
 * not do the icon change itself.
 */
package cn.garrilix.motu.iconchange;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.editor.BackgroundExecutor;
import app.editor.IconChanger;

import cn.garrilix.motu.photowonder.MainApplication;

import com.selfie.beautycam.camera.makeup.R;

public class IconChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Creates the executor on first use, since a receiver can run before anything else has
		// started it.
		if (BackgroundExecutor.getExecutor() == null)
			BackgroundExecutor.init();
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				IconChanger.changeIcon(MainApplication.getAppInstance(), 1, R.mipmap.lc_ic_launcher);
			}
		});
	}
}
