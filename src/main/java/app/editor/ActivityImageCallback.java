/*
 * Callbacks through which an image pick reports a file path, a Uri, a cancellation or a
 * request-coded result.
 */
package app.editor;

import android.app.Activity;
import android.net.Uri;

public interface ActivityImageCallback {
	void onPathSelected(Activity activity, String path);

	void onUriSelected(Uri uri, Activity activity);

	void onCancelled(Activity activity);

	void onUriResult(Activity activity, Uri resultUri, int requestCode);
}
