/*
 * Builds the runtime service over the private preferences file named TEAM_PARAMS. applyOptions
 * does nothing, so registering this provider only stores it. Every newService call opens the
 * preferences with the given context and wraps them in a fresh service.
 */
package com.galvonex.android.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvonex.android.service.base.IYzjProvider;

/**
 * Gives IRuntimeService under "runtime": team params are the values kept in the device's
 * preferences named TEAM_PARAMS.
 */
public class RuntimeProvider implements IYzjProvider<IRuntimeService> {

    public static final String TEAM_PARAMS = "team_params";

    @Override
    public void applyOptions(Context context) {
    }

    @Override
    public IRuntimeService newService(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(TEAM_PARAMS, Context.MODE_PRIVATE);
        return new IRuntimeService() {
            @Override
            public <T> T teamParams(String key, Class<T> type) {
                // getAll reads every stored value. type.cast gives null for a missing key and
                // throws ClassCastException when the stored value has another type, such as a
                // Boolean asked for as String.
                return type.cast(prefs.getAll().get(key));
            }
        };
    }

    @Override
    public String getServiceName() {
        return "runtime";
    }
}
