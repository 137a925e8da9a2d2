/*
 * Adapts an HttpStack2 client that returns Apache-style responses to Volley's BaseHttpStack. It
 * runs the request, copies the status and headers into Volley types, and passes the entity's
 * content stream through with its length.
 */
package app.editor;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * A {@link BaseHttpStack} based on {@link HttpStack2}.
 */
public class VolleyHttpStack extends BaseHttpStack {

	public final HttpStack2 client;
	/**
	 * 构造函数.
	 * 
	 * @param httpClient
	 *            the http client
	 */
	public VolleyHttpStack(final HttpStack2 httpClient) {
		client = httpClient;
	}

	@Override
	public com.android.volley.toolbox.HttpResponse executeRequest(final Request<?> request,
			final Map<String, String> additionalHeaders)
			throws IOException,
			AuthFailureError {
		HttpResponse httpResponse = null;
		try {
			httpResponse = client.performRequest(request, additionalHeaders);
		} catch (ConnectTimeoutException e) {
			throw new SocketTimeoutException(e.getMessage());
		}

		int statusCode = httpResponse.getStatusLine().getStatusCode();

		// Parse headers
		Header[] rawHeaders = httpResponse.getAllHeaders();
		List<com.android.volley.Header> headers = new ArrayList<com.android.volley.Header>(rawHeaders.length);
		// Headers are copied in order, with duplicates kept.
		for (Header rawHeader : rawHeaders) {
			headers.add(new com.android.volley.Header(rawHeader.getName(), rawHeader.getValue()));
		}

		// Handle cases without content
		if (httpResponse.getEntity() == null) {
			return new com.android.volley.toolbox.HttpResponse(statusCode, headers);
		}

		// Handle cases with content
		long contentLength = httpResponse.getEntity().getContentLength();
		// Lengths outside the int range are refused; an unknown length of -1 fits and passes
		// through.
		if ((int) contentLength != contentLength) {
			throw new IOException("Response too large: " + contentLength);
		}
		return new com.android.volley.toolbox.HttpResponse(statusCode, headers,
				(int) httpResponse.getEntity().getContentLength(),
				httpResponse.getEntity().getContent());
	}


}
