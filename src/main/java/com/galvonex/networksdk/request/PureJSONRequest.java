/*
 * A POST whose body is the JSON text from getPureJSON, sent as application/json instead of form
 * params. Since getBody is overridden, getParams plays no part in what is sent.
 */
package com.galvonex.networksdk.request;

import com.galvonex.networksdk.network.Response;

import org.json.JSONException;

/**
 * A POST whose body is the JSON that getPureJSON gives.
 */
public abstract class PureJSONRequest<T> extends Request<T> {

    public PureJSONRequest(String url, Response.Listener<T> listener) {
        super(POST, url, listener);
    }

    public abstract String getPureJSON() throws JSONException;

    @Override
    public String getBodyContentType() {
        return "application/json; charset=UTF-8";
    }

    @Override
    public String getBody() throws Exception {
        return getPureJSON();
    }
}
