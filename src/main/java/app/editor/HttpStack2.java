/*
 * Declares a deprecated contract: run a Volley request with extra headers and return an Apache
 * HttpResponse.
 */
package app.editor;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * An HTTP stack abstraction.
 */
@Deprecated
public interface HttpStack2
{
	HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError;

}
