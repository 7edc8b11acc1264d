/*
 * Runs each submitted request on a fixed pool of four threads. perform sends the HTTP call,
 * readEnvelope checks success and extracts data, and the request's parse turns that text into a
 * result. The outcome is wrapped as a Response and posted through the main-thread handler to the
 * listener. execute follows the same path without the pool or the handoff, and throws the failure
 * instead.
 */
package com.galvonex.networksdk.network;

import android.os.Handler;
import android.os.Looper;

import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.request.Request;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests off the main thread and hands each outcome to its listener on the main thread.
 * Every server answer is the envelope {"success": bool, "errorCode": int, "error": msg, "data": x};
 * parse receives data as text ("" when null).
 */
public class RequestManager {

    private static volatile RequestManager instance;

    /**
     * At most four requests run at once; later ones wait in the executor's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Double-checked locking on a volatile field gives one shared instance even when first called
     * from several threads.
     */
    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    public <T> void submit(final Request<T> request) {
        executor.execute(() -> {
            Response<T> response;
            try {
                // Every exception thrown here becomes an error Response: NetworkExceptions as they
                // are, any other exception wrapped. This way onFail always receives a
                // NetworkException.
                response = Response.success(request.parseResponse(perform(request)));
            } catch (NetworkException e) {
                response = Response.error(e);
            } catch (Exception e) {
                response = Response.error(new NetworkException(e));
            }
            final Response<T> result = response;
            // Without a listener the outcome is dropped.
            if (request.getListener() != null) {
                mainHandler.post(() -> request.getListener().onResponse(result));
            }
        });
    }

    /**
     * Sends the request on the calling thread, blocking it, and returns its parsed result.
     */
    public <T> T execute(Request<T> request) throws Exception {
        return request.parseResponse(perform(request));
    }

    private String perform(Request<?> request) throws Exception {
        // getBody runs before the headers are read, as Request.getBody requires.
        String body = request.getBody();
        String url = request.getUrl();
        boolean get = request.getMethod() == Request.GET;
        if (get && body != null && !body.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + body;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Waits up to 10 seconds to connect and 15 seconds to read.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(get ? "GET" : "POST");
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (!get) {
                conn.setDoOutput(true);
                // Set after the request's own headers, so it replaces any Content-Type among them.
                conn.setRequestProperty("Content-Type", request.getBodyContentType());
                try (OutputStream os = conn.getOutputStream()) {
                    os.write((body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            // Codes of 400 and above carry their body on the error stream, which can be null. An
            // empty answer to a 500 becomes ServerException "HTTP 500".
            InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = is == null ? "" : IOUtils.toString(is, StandardCharsets.UTF_8);
            if (text.isEmpty()) {
                throw new ServerException("HTTP " + code);
            }
            return readEnvelope(text);
        } finally {
            // Disconnect runs on success and failure alike.
            conn.disconnect();
        }
    }

    private static String readEnvelope(String text) throws Exception {
        JSONObject envelope = new JSONObject(text);
        // A missing success counts as false, and a missing error gives an empty message.
        if (!envelope.optBoolean("success")) {
            throw new ServerException(envelope.optString("error"));
        }
        Object data = envelope.opt("data");
        // Null data becomes "", so parse receives empty text. An object or array becomes its JSON
        // text, and a string becomes its plain value.
        return data == null || data == JSONObject.NULL ? "" : data.toString();
    }
}
