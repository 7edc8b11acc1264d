/*
 * Holds one flag, false unless set, read through isSignInUnSafe.
 */
package com.galvonex.attendance.data;

/**
 * The safe-environment part of the clock setting.
 */
public class SAEnvConfig {
    private boolean signInUnSafe;

    public boolean isSignInUnSafe() {
        return signInUnSafe;
    }
}
