/*
 * Reports an action's JSON result on success, or the thrown error.
 */
package app.editor;

import org.json.JSONObject;

public interface EventListener {
	public void onSuccess(String action, JSONObject result);
	public void onError(Throwable throwable);
}
