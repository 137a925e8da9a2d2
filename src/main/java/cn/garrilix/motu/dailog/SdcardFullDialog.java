/*
 * Preconfigures the alert dialog with the storage-full title and message and a single OK button
 * that only dismisses it.
 */
package cn.garrilix.motu.dailog;

import android.content.Context;

import com.selfie.beautycam.camera.makeup.R;

public class SdcardFullDialog extends MotuAlertDialog {

	public SdcardFullDialog(Context context) {
		super(context);
		
		this.setTitle(context.getString(R.string.sdcard_full_title));
		this.setMessage(context.getString(R.string.sdcard_full_text));

		setPositiveButton(context.getString(R.string.ok), null);
	}

}
