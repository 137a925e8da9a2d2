package app.editor;

import java.util.List;
import java.util.Map;

/**
 * A POST that RetryPostTask sends: the url and the response headers wanted, and what the task
 * records on it (the body length, a resolved redirect, the final status).
 */
public class PostRequest {
    public String url;
    /** The last redirect's location resolved against url; null until one is followed. */
    public String redirectUrl;
    public int bodyLength;
    public int statusCode;
    /** Names of the response headers to copy into headerMap on success; null for none. */
    public List<String> headerList;
    public Map<String, String> headerMap;
}
