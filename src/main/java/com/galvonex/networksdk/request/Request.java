/*
 * Holds what RequestManager needs to send one call: method, URL, headers and body, plus the
 * listener for the outcome. Subclasses override getParams or getBody to set what is sent, and
 * implement parse to turn the envelope's data into T. parseResponse is the entry point
 * RequestManager calls.
 */
package com.galvonex.networksdk.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request: method 0 is GET, 1 is POST. Params go form-encoded (in the query for GET),
 * headers as given, and the server's data passes through parse.
 */
public abstract class Request<T> {

    public static final int GET = 0;
    public static final int POST = 1;

    private final int method;
    private final String url;
    private final Response.Listener<T> listener;
    /**
     * getHeaders returns this map itself, so callers add headers in place before submitting.
     */
    private final Map<String, String> headers = new HashMap<>();

    public Request(int method, String url, Response.Listener<T> listener) {
        this.method = method;
        this.url = url;
        this.listener = listener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Response.Listener<T> getListener() {
        return listener;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Gives no params by default, which encodes to an empty body.
     */
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /**
     * The body; built before the headers are read, so headers may depend on the params.
     */
    public String getBody() throws Exception {
        return encodeParams(getParams());
    }

    protected abstract T parse(String body) throws ParseException;

    public T parseResponse(String body) throws ParseException {
        return parse(body);
    }

    public static String encodeParams(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            // HashMap order is not fixed, so the order of pairs can vary. URLEncoder writes a
            // space as "+", so {requestId=a b} gives "requestId=a+b", and a null value gives
            // "requestId=".
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
