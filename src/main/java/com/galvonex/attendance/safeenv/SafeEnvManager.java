/*
 * Holds a process-wide switch for the safe-environment feature and turns the environment check
 * status into a three-character sign-in code. The singleton owns the enabled flag, which the
 * static setEnabled and disable change through getInstance. getSignInUnsafeCode gates on the clock
 * setting's env config and, when sign-in is flagged unsafe, reads the status from
 * ApprovalNavigator through getCheckStatus and pads it.
 */
package com.galvonex.attendance.safeenv;

import com.galvonex.attendance.data.SAClockSetting;
import com.galvonex.attendance.data.SAEnvConfig;
import com.galvonex.attendance.util.ApprovalNavigator;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import log.AppLog;

public class SafeEnvManager {

    /**
     * Declared volatile so the double-checked locking in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile SafeEnvManager instance;

    // 使用AtomicBoolean保证开关状态读写的线程安全
    final AtomicBoolean safeEnvEnabled = new AtomicBoolean(false);
    
    // 使用AtomicReference保证配置读写的线程安全
    private final AtomicReference<SAEnvConfig> envConfig = new AtomicReference<>();

    public static int getCheckStatus() {
        int status = ApprovalNavigator.getSafeEnvStatus();
        AppLog.e("SAttendEnvModel", "get attend safe env check status:::" + status);
        return status;
    }

    public static String getSignInUnsafeCode(SAClockSetting cloudData) {
        if (cloudData == null
                || cloudData.getEnvConfig() == null
                || !cloudData.getEnvConfig().isSignInUnSafe()) {
            return "000";
        }
        // Reaching this line means the flag is true, so this always pads the current check status.
        return formatStatusCode(cloudData.getEnvConfig().isSignInUnSafe());
    }

    // 将检测状态补零为三位数字；未开启或状态为负数时返回 "000"
    public static String formatStatusCode(boolean isSignInUnSafe) {
        if (isSignInUnSafe) {
            int checkStatus = SafeEnvManager.getCheckStatus();
            String statusCode = String.valueOf(checkStatus);
            // Examples: 7 gives "007", 42 gives "042", 123 gives "123"; 1234 comes back as all
            // four digits, and -1 falls through to "000".
            if (checkStatus >= 100) {
                return "" + statusCode;
            }
            if (checkStatus >= 10) {
                return "0" + checkStatus;
            }
            if (checkStatus >= 0) {
                return "00" + checkStatus;
            }
        }
        return "000";
    }

    public static SafeEnvManager getInstance() {
        if (instance == null) {
            synchronized (SafeEnvManager.class) {
                if (instance == null) {
                    instance = new SafeEnvManager();
                }
            }
        }
        return instance;
    }

    public static String getTestLabel() {
        return "\u6d4b\u8bd5";
    }

    // 提供一个静态方法来禁用功能
    public static void disable() {
        setEnabled(false);
    }
    
    public static void setEnabled(boolean enabled) {
        getInstance().safeEnvEnabled.set(enabled);
    }

    public boolean isEnabled() {
        return safeEnvEnabled.get();
    }
}
