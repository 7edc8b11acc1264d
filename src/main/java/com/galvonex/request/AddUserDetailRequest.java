/*
 * POSTs the invite's requestId as a form param and parses the envelope's data with Gson into
 * ResultData. The request fails when no invite comes back.
 */
package com.galvonex.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;
import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads a group invite: who invited whom, and whether it is pending (0), agreed (1) or refused
 * (2) and by whom.
 */
public class AddUserDetailRequest extends Request<AddUserDetailRequest.ResultData> {

    private final String requestId;

    public AddUserDetailRequest(String requestId, Response.Callback<ResultData> callback) {
        super(POST, UrlUtils.getFullUrl("/im/group/invite/detail"), callback);
        this.requestId = requestId;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("requestId", requestId);
        return params;
    }

    @Override
    protected ResultData parse(String body) throws ParseException {
        try {
            // Empty data parses to null. A null object or a null inviteeList is thrown, and that
            // error or any Gson error is wrapped as ParseException. The callback's onFail then
            // receives it, rather than onSuccess receiving a null result.
            ResultData data = new Gson().fromJson(body, ResultData.class);
            if (data == null || data.inviteeList == null) {
                throw new IllegalArgumentException("no invite in the answer");
            }
            return data;
        } catch (RuntimeException e) {
            throw new ParseException(e);
        }
    }

    public static class ResultData {
        /**
         * Starts as an empty list, not null.
         */
        public List<String> inviteeList = new ArrayList<>();
        public String inviterId;
        public String operatorId;
        public int status;
    }
}
