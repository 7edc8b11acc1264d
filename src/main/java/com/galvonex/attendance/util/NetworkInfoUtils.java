/*
 * Computes a request signature from a param map using the fixed key held in SIGN_KEY, so the same
 * map always yields the same text.
 */
package com.galvonex.attendance.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class NetworkInfoUtils {

    private static final String SIGN_KEY = "smartatt-sign";

    /**
     * The smartSign header: Base64 of the HMAC-SHA256 of the params as key=value pairs sorted by
     * key and joined with '&' (null counts as no params).
     */
    public static String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        if (params != null) {
            // Copying into a TreeMap sorts by key, so {b=2, a=1} and {a=1, b=2} both become
            // "a=1&b=2". Unlike Request.encodeParams, values are not URL-encoded here, and a null
            // value is written as "null".
            for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
                if (text.length() > 0) {
                    text.append('&');
                }
                text.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        // An empty or null map signs the empty text. A missing HmacSHA256 algorithm surfaces as
        // IllegalStateException. NO_WRAP keeps the result on one line so it fits in a header.
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGN_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
