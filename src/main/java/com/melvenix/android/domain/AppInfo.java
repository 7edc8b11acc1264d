package com.melvenix.android.domain;

/**
 * An app as the app grid shows it.
 */
public class AppInfo {
    public String appid;
    public String appName;
    public String logoPath;

    public String getAppid() {
        return appid;
    }

    public String getAppName() {
        return appName;
    }

    public String getLogoPath() {
        return logoPath;
    }
}
