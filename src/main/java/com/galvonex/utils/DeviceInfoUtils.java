/*
 * Reports the device brand and model joined by one space.
 */
package com.galvonex.utils;

import android.os.Build;

public final class DeviceInfoUtils {
        // 品牌和型号
        public static String getBrandAndModel(){
            return Build.BRAND + " " + Build.MODEL;
        }
}
