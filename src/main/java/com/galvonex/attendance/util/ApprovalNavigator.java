/*
 * Packs the device's root, emulator and debugging checks into one integer that a caller can send
 * or compare as a single value. Each call reads build properties, the file system and global
 * settings afresh; nothing is cached.
 */
package com.galvonex.attendance.util;

import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;

import com.melvenix.android.config.MelvenixApplication;

import java.io.File;

public final class ApprovalNavigator {

    /**
     * The device's environment check as three digits: hundreds 1 when rooted (su present or a
     * test-keys build), tens 1 on an emulator, units 1 for USB debugging plus 2 for developer
     * options. -1 when there is no context to check with.
     */
    public static int getSafeEnvStatus() {
        if (MelvenixApplication.getContext() == null) {
            return -1;
        }
        ContentResolver resolver = MelvenixApplication.getContext().getContentResolver();
        // String.valueOf turns a null build property into the text "null", so these checks never
        // throw on it.
        boolean rooted = String.valueOf(Build.TAGS).contains("test-keys")
                || new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
        boolean emulator = String.valueOf(Build.FINGERPRINT).startsWith("generic")
                || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE);
        int debug = (Settings.Global.getInt(resolver, Settings.Global.ADB_ENABLED, 0) != 0 ? 1 : 0)
                + (Settings.Global.getInt(resolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0 ? 2 : 0);
        // For example, a rooted phone with USB debugging and developer options on gives 100 + 0 +
        // 1 + 2 = 103, and a device with no check set gives 0.
        return (rooted ? 100 : 0) + (emulator ? 10 : 0) + debug;
    }
}
