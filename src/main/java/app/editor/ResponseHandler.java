/*
 * Supplies a request timeout and retry count, and handles a Volley error, which it may rethrow.
 */
package app.editor;

import com.android.volley.VolleyError;

public interface ResponseHandler {

    int getTimeoutMs();

    int getRetryCount();

    void onError(VolleyError error) throws VolleyError;
}
