/*
 * Requests the clock setting with a GET and parses the envelope's data into SAClockSetting on a
 * worker thread. On success it stores the setting as JSON text in the private preferences file
 * PREFS under CLOCK_SETTING. getClockSetting reads that text back and parses it again, so readers
 * see the last successful fetch even after a restart.
 */
package com.galvonex.attendance.module;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvonex.attendance.data.SAClockSetting;
import com.galvonex.attendance.util.GsonUtils;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.RequestManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.UrlUtils;

import log.AppLog;

/**
 * Fetches the attendance clock setting from the server and keeps it on the device.
 */
public class AttendUpdateService {

    private static final String PREFS = "attend_config";
    private static final String CLOCK_SETTING = "clock_setting";

    /**
     * Returns at once, because the request runs on RequestManager's pool and the callbacks run on
     * the main thread. No params are set, so the GET URL gets no query.
     */
    public void updateConfig() {
        RequestManager.getInstance().submit(new Request<SAClockSetting>(Request.GET,
                UrlUtils.getFullUrl("/gateway/smartatt-core/mobile/clock/getSetting"),
                new Response.Callback<SAClockSetting>() {
                    @Override
                    protected void onSuccess(SAClockSetting setting) {
                        // Null arrives when the server's data was null: RequestManager passes ""
                        // and Gson turns empty text into null. Skipping it keeps the previously
                        // stored setting. apply writes to disk in the background.
                        if (setting != null) {
                            prefs().edit().putString(CLOCK_SETTING, GsonUtils.getGson().toJson(setting)).apply();
                        }
                    }

                    @Override
                    protected void onFail(NetworkException e) {
                        AppLog.e("AttendUpdateService", "updateConfig failed: " + e.getErrorMessage());
                    }
                }) {
            @Override
            protected SAClockSetting parse(String body) throws ParseException {
                // Malformed JSON makes Gson throw a runtime exception. Wrapping it as
                // ParseException lets it reach onFail like any other request failure.
                try {
                    return GsonUtils.getGson().fromJson(body, SAClockSetting.class);
                } catch (RuntimeException e) {
                    throw new ParseException(e);
                }
            }
        });
    }

    /** The setting last fetched, or null. */
    public static SAClockSetting getClockSetting() {
        // With nothing stored, the default null goes to Gson, which returns null.
        return GsonUtils.getGson().fromJson(prefs().getString(CLOCK_SETTING, null), SAClockSetting.class);
    }

    /**
     * Opened through the application context on every call, so static callers need no activity.
     */
    private static SharedPreferences prefs() {
        return MelvenixApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
