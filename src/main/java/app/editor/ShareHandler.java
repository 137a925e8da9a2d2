/*
 * Contract for sharing an image URI, text, or a default item from an activity.
 */
package app.editor;

import android.app.Activity;
import android.net.Uri;

public interface ShareHandler {
	void shareImageUri(Activity act, Uri uri);
	void shareText(Activity act, String text);
	void shareDefault(Activity act);
}
