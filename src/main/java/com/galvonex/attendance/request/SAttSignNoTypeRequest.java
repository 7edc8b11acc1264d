/*
 * Sends a sign-in without a sign type as a POST form and parses the reply into SAttendSign.
 * Callers set location, Wi-Fi, position and exception data through setParams. getParams then turns
 * the set values into the form map and keeps it in mParams, which getHeaders signs into the
 * smartSign header. Because the signature reads the stored map, getParams must have run before
 * getHeaders for the header to cover the values sent.
 */
package com.galvonex.attendance.request;

import android.text.TextUtils;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.attendance.data.SAExcData;
import com.galvonex.attendance.data.SAttendSign;
import com.galvonex.attendance.util.GsonUtils;
import com.galvonex.attendance.util.NetworkInfoUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import common.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class SAttSignNoTypeRequest extends Request<SAttendSign> {
    private double mLat, mLng;
    private String mSsid, mBSsid;
    private String mPositionName, mPositionDetail;
    private int mRawOffset;
    private SAExcData mExcData;

    /**
     * Holds the map from the latest getParams call; it is the input to the smartSign signature.
     */
    private Map<String, String> mParams;

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("smartSign", NetworkInfoUtils.sign(mParams));
        return headers;
    }

    public SAttSignNoTypeRequest(Response.Listener<SAttendSign> listener) {
        super(POST, UrlUtils.getFullUrl("/smartatt-sign/sign/signNoType"), listener);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // A coordinate of exactly zero counts as unset and is left out, and each coordinate is
        // checked on its own, so lat 0.0 with lng 120.5 sends only "lng".
        if (mLat != 0) {
            params.put("lat", String.valueOf(mLat));
        }
        if (mLng != 0) {
            params.put("lng", String.valueOf(mLng));
        }
        if (!StringUtils.isEmpty(mBSsid)) {
            // The BSSID is upper-cased before sending, so "ab:cd:ef:01:02:03" goes as
            // "AB:CD:EF:01:02:03".
            params.put("bssid", mBSsid.toUpperCase());
        }
        if (!StringUtils.isEmpty(mSsid)) {
            params.put("ssid", mSsid);
        }

        if (!StringUtils.isEmpty(mPositionDetail)) {
            params.put("positionDetail", mPositionDetail);
        }
        if (!StringUtils.isEmpty(mPositionName)) {
            params.put("positionName", mPositionName);
        }

        // rawOffset is always sent, as "0" when setParams was never called.
        params.put("rawOffset", String.valueOf(mRawOffset));

        // Exception fields are added after the location fields.
        injectClockException(params);

        this.mParams = params;
        return params;
    }

    public void setParams(double lat, double lng, String ssid, String bssid, String positionName, String positionDetail, int rawOffset, SAExcData excData) {
        this.mBSsid = bssid;
        this.mSsid = ssid;
        this.mLat = lat;
        this.mLng = lng;
        this.mPositionName = positionName;
        this.mPositionDetail = positionDetail;
        this.mRawOffset = rawOffset;
        this.mExcData = excData;
    }

    private void injectClockException(Map<String, String> params) {
        // With no exception data nothing is added, and each field is written only when it is
        // non-empty, so the server never sees an empty excepInfo, excepReason or status.
        if (mExcData != null) {
            if (!StringUtils.isEmpty(mExcData.excepInfo)) {
                params.put("excepInfo", mExcData.excepInfo);
            }
            if (!StringUtils.isEmpty(mExcData.excepReason)) {
                params.put("excepReason", mExcData.excepReason);
            }
            if (!StringUtils.isEmpty(mExcData.status)) {
                params.put("status", mExcData.status);
            }
        }
    }

    @Override
    protected SAttendSign parse(String body) throws ParseException {
        try {
            SAttendSign signRet = null;
            // An empty body yields null instead of an object; any Gson error is wrapped in
            // ParseException.
            if (!TextUtils.isEmpty(body)) {
                signRet = GsonUtils.getGson().fromJson(body, SAttendSign.class);
            }

            return signRet;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
