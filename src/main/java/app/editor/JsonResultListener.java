/*
 * Callback receiving either a JSON result tagged with an action, or an error code.
 */
package app.editor;

import org.json.JSONObject;

/**
 * 回调接口：返回 JSON 结果或错误码。
 *
 */
public interface JsonResultListener {

	public void onJsonResult(String action, JSONObject json);
	public void onErrorCode(int errorCode);

}
