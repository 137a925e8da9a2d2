/*
 * Holds an HTTP response body with its headers in two forms: a name-to-value map and a list of
 * Volley Header objects. Every constructor funnels into the six-argument one. The header form that
 * was not passed is derived from the other through toHeaderList or toHeaderMap.
 */
package app.editor;

import com.android.volley.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 封装一个http返回数据的结果，包括响应内容和响应头。
 *
 */
public class HttpResponse2 {

    /**
     * 响应的正文。
     */
    public final byte[] body;

    /**
     * 响应头
     */
    public final Map<String, String> headers;
    public final boolean cacheable;
    public final List<Header> headerList;

    @Deprecated
    public HttpResponse2(int statusCode, byte[] body, Map<String, String> headers, boolean cacheable, long networkTimeMs) {
        this(statusCode, body, headers, toHeaderList(headers), cacheable, networkTimeMs);
    }

    /**
     * Null stays null and an empty map gives an immutable empty list; otherwise there is one
     * Header per entry, in the map's iteration order.
     */
    public static List<Header> toHeaderList(Map<String, String> headerMap) {
        if (headerMap == null) {
            return null;
        }

        if (headerMap.isEmpty()) {
            return Collections.emptyList();
        }

        List<Header> headerList = new ArrayList<Header>(headerMap.size());
        for (Map.Entry<String, String> entry : headerMap.entrySet()) {
            headerList.add(new Header(entry.getKey(), entry.getValue()));
        }

        return headerList;
    }

    public static Map<String, String> toHeaderMap(List<Header> headers) {
        if (headers == null) {
            return null;
        }

        if (headers.isEmpty()) {
            return Collections.emptyMap();
        }

        // Case-insensitive keys make lookups ignore case. When two headers differ only in case,
        // such as Content-Type then content-type, the later value wins under the first key's
        // spelling.
        Map<String, String> headerMap = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (Header header : headers) {
            headerMap.put(header.getName(), header.getValue());
        }

        return headerMap;
    }

    public HttpResponse2(int statusCode, byte[] body, boolean cacheable, long networkTimeMs, List<Header> headerList) {
        this(statusCode, body, toHeaderMap(headerList), headerList, cacheable, networkTimeMs);
    }

    @Deprecated
    public HttpResponse2(byte[] body, Map<String, String> headers) {
        this(200, body, headers, false, 0);
    }

    public HttpResponse2(int statusCode, byte[] body, Map<String, String> headers, List<Header> headerList, boolean cacheable, long networkTimeMs) {
        this.body = body;
        this.headers = headers;
        // Wrapping stops the list from being changed through this field.
        this.headerList = (headerList == null ? null : Collections.unmodifiableList(headerList));
        this.cacheable = cacheable;
    }
}
