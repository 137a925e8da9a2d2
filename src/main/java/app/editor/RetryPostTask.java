/*
 * Sends a POST body over HttpURLConnection and retries on transient failures, reporting the result
 * through a PostCallback. execute loops over performPost, which opens the connection, writes the
 * body and maps the response through handleResponse to an internal status: 1 success, 7 retry, 8
 * too many redirects, 9 failure. Status 7 and connection IOExceptions become RetryException; other
 * statuses that are not 1 become TaskFailedException. Counters live in the shared state store
 * under short keys: nf counts retries, rc counts redirects, het is a string checked on 412
 * responses, and tln holds the last-modified time.
 */
package app.editor;

import android.content.Context;
import android.text.TextUtils;

import app.editor.BaseHttpTask;
import cn.garrilix.lib.IoUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * 带重试的 POST 请求任务
 */
public class RetryPostTask extends BaseHttpTask {
    public final Context context;
    public final PostRequest request;
    public final byte[] body;
    public final PostCallback listener;

    /**
     * Instantiates a new retry post task.
     *
     * @param context  the application context
     * @param body     the post body
     * @param request  the post request
     * @param listener the callback
     */
    public RetryPostTask(final Context context, final byte[] body, final PostRequest request,
                         final PostCallback listener) {
        super(context, request);
        this.context = context;
        this.request = request;
        // A null body throws here. Its length is recorded on the request before any send.
        request.bodyLength = body.length;
        this.listener = listener;
        this.body = body;
    }

    @Override
    public void execute() {
        // Resets the retry counter so each execute call gets a fresh budget.
        state.putInt("nf", 0);

        while (true) {
            try {
                performPost(request, body, listener);
                break;
            } catch (final RetryException e) {
                // An absent key reads as 3, which ends retrying. Starting from 0, the loop retries
                // at nf 0, 1 and 2, so there are at most four attempts. After the last failed one
                // the loop ends with no listener call.
                final int nf = state.getInt("nf", 3);

                if (nf >= 3) {
                    break;
                }

                // Waits for the exception's retry delay, in milliseconds, before the next attempt.
                final int retryAfter = e.getRetryAfter();
                state.putInt("nf", nf + 1);

                if (DebugConfig.loggingEnabled) {
                    DebugLog.errorWithThrowable("Retry post " + nf + " times", e);
                }

                try {
                    Thread.sleep(retryAfter);
                } catch (final InterruptedException ignored) {
                    // an interrupted wait still retries
                }
            } catch (final TaskFailedException e) {
                if (DebugConfig.loggingEnabled) {
                    DebugLog.errorWithThrowable("post Failed " + e.getReason(), e);
                }

                // A hard failure records its status on the request and calls the listener with
                // null content.
                request.statusCode = e.getStatus();
                listener.onComplete(context, request, null);
                break;
            }
        }
    }

    /**
     * Any status not handled elsewhere is a failure (9) and is not retried.
     */
    public final int handleOtherResponse(final int statusCode) {

        if (DebugConfig.loggingEnabled) {
            DebugLog.debug("Download failed for other responses:" + statusCode);
        }
        return 9;
    }

    /**
     * Clears het so that a following 412 falls through to the failure path; this attempt itself is
     * retried.
     */
    public final int handlePreconditionFailed(final PostRequest request) {
        state.putString("het", "");
        return 7;
    }

    /**
     * 503 is treated as transient and retried.
     */
    public final int handleServiceUnavailable(HttpURLConnection conn) {
        if (DebugConfig.loggingEnabled) {
            DebugLog.debug("Got HTTP response code 503");
        }
        return 7;
    }

    public final int handleRedirect(final HttpURLConnection conn, final PostRequest request) {
        // Stops with status 8 once five redirects have been counted. An absent count reads as 5
        // and also stops.
        final int retry = state.getInt("rc", 5);

        if (retry >= 5) {
            return 8;
        }

        final String location = conn.getHeaderField("Location");
        if (location == null) {
            return 7;
        }

        if (DebugConfig.cacheEnabled) {
            DebugLog.debug("Location :" + location);
        }

        try {
            // Location may be relative, so it is resolved against the request's url. The result
            // goes to redirectUrl and the attempt is retried.
            final URI resolvedUri = new URI(this.request.url).resolve(new URI(location));
            request.redirectUrl = resolvedUri.toString();
        } catch (final URISyntaxException e) {
            if (DebugConfig.cacheEnabled) {
                DebugLog.error("Couldn't resolve redirect URI " + location + " for " + this.request.url);
            }
            request.redirectUrl = null;
            return 9;
        }

        state.putInt("rc", retry + 1);
        return 7;
    }

    public final int handleSuccess(final HttpURLConnection conn, final PostRequest request,
                              final PostCallback listener) {

        // Headers are copied only when the request supplies both the wanted list and the target
        // map.
        if (request.headerList != null && request.headerMap != null) {
            handleResponseHeaders(conn, request.headerList,
                    request.headerMap);
        }

        final String encoding = conn.getContentEncoding();
        InputStream inputStream = null;
        final byte[] content;
        try {
            inputStream = conn.getInputStream();
            if (inputStream == null) {
                return 7;
            }

            // Decompresses according to Content-Encoding; any other encoding is read as is.
            if (encoding != null && encoding.contains("gzip")) {
                inputStream = new GZIPInputStream(inputStream);
            } else if (encoding != null && encoding.contains("deflate")) {
                inputStream = new InflaterInputStream(inputStream);
            }

            content = IoUtils.toByteArray(inputStream);
        } catch (final IOException e) {
            return 7;
        } finally {
            IoUtils.closeSilently(inputStream);
        }

        // Reported as 200 even for a 206 partial response.
        request.statusCode = 200;
        listener.onComplete(context, request, content);
        // The md5 of the url is recorded in state after the callback has run.
        state.addUrl(HashUtils.md5(request.url));

        return 1;
    }

    public final void performPost(final PostRequest request, final byte[] body,
                             final PostCallback listener) throws TaskFailedException, RetryException {

        if (DebugConfig.loggingEnabled) {
            DebugLog.debug("start post " + request.url);
        }

        // Without network permission the post fails at once with status 195 and is not retried.
        if (!NetworkUtils.isNetworkAllowed()) {
            throw new TaskFailedException(195, "no allow network");
        }

        int status = 7;
        HttpURLConnection conn = null;
        try {
            conn = openConnection(context, request, true);
            writeBody(conn, body);
            status = handleResponse(conn, request, listener);

            if (status == 7) {
                throw new RetryException();
            }
        } catch (final IOException e) {
            if (DebugConfig.loggingEnabled) {
                DebugLog.errorWithThrowable("HttpURLConnection connect failed", e);
            }

            throw new RetryException();
        } finally {
            // Disconnects on every path, including thrown exceptions.
            if (conn != null) {
                conn.disconnect();
            }
        }

        if (status != 1) {
            throw new TaskFailedException(status, "post error");
        }
    }

    /**
     * Any error while writing, IOException included, becomes TaskFailedException 9, so a failed
     * send is not retried, unlike a failed connect or read.
     */
    public final void writeBody(final HttpURLConnection conn, final byte[] body) throws IOException,
            TaskFailedException {

        DataOutputStream out = null;
        try {
            out = new DataOutputStream(conn.getOutputStream());
            out.write(body);
            out.flush();
        } catch (final Throwable e) {
            if (DebugConfig.loggingEnabled) {
                DebugLog.errorWithThrowable("HttpURLConnection sendPost failed", e);
            }

            throw new TaskFailedException(9, "sendPost error");
        } finally {
            IoUtils.closeSilently(out);
        }
    }

    public final int handleResponse(final HttpURLConnection conn, final PostRequest request,
                               final PostCallback listener) throws IOException {

        final int statusCode = conn.getResponseCode();

        if (DebugConfig.loggingEnabled) {
            final int retryCount = state.getInt("nf", 3);
            DebugLog.debug("received response for " + conn.getURL() + " statusCode=" + statusCode
                    + " retryTime=" + retryCount);
        }

        // Last-modified is stored for every response, before the status is dispatched.
        final long lastModified = conn.getLastModified();
        state.putLong("tln", lastModified);

        // 200 and 206 both count as success.
        if (statusCode == 200 || statusCode == 206) {
            return handleSuccess(conn, request, listener);
        }

        if (statusCode == 503) {
            return handleServiceUnavailable(conn);
        }

        // Only 301, 302, 303 and 307 are followed; 308 falls to the failure path.
        if (statusCode == 301 || statusCode == 302 || statusCode == 303 || statusCode == 307) {
            return handleRedirect(conn, request);
        }

        // 416 is always retried; 412 is retried only while the het string is non-empty.
        if (statusCode == 416 || (statusCode == 412 && !TextUtils.isEmpty(
                state.getString("het")))) {
            return handlePreconditionFailed(request);
        }

        return handleOtherResponse(statusCode);
    }

}
