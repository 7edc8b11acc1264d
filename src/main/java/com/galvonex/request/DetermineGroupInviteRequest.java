/*
 * POSTs the requestId and status as form params, with status sent as decimal text: 2 becomes
 * "status=2". The result is "" when the server's data was null.
 */
package com.galvonex.request;

import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;
import com.melvenix.android.util.UrlUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers a group invite: status 1 agrees, 2 refuses. The result is the server's data as text.
 */
public class DetermineGroupInviteRequest extends Request<String> {

    private final String requestId;
    private final int status;

    public DetermineGroupInviteRequest(String requestId, int status, Response.Callback<String> callback) {
        super(POST, UrlUtils.getFullUrl("/im/group/invite/determine"), callback);
        this.requestId = requestId;
        this.status = status;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("requestId", requestId);
        params.put("status", String.valueOf(status));
        return params;
    }

    @Override
    protected String parse(String body) {
        // With no parsing step, this request never fails with ParseException.
        return body;
    }
}
