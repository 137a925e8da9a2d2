package app.editor;

import android.content.Context;

/**
 * Result of a RetryPostTask: the response body on success, or null content once the post has
 * failed (request.statusCode then holds the failure status).
 */
public interface PostCallback {
    void onComplete(Context context, PostRequest request, byte[] content);
}
