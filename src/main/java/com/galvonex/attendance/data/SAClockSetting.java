/*
 * Holds the optional safe-environment config; getEnvConfig gives null when the answer had none.
 */
package com.galvonex.attendance.data;

/**
 * The attendance clock setting the server gives; Gson fills it.
 */
public class SAClockSetting {
    private SAEnvConfig envConfig;

    public SAEnvConfig getEnvConfig() {
        return envConfig;
    }
}
