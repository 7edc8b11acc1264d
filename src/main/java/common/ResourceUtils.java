package common;

import android.content.Context;

import com.melvenix.android.config.MelvenixApplication;

import rk.HostConfig;

public final class ResourceUtils {

    public static Context getContext() {
        return MelvenixApplication.getContext();
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    /**
     * The server host the app talks to.
     */
    public static String getDomain() {
        return HostConfig.getDefaultHost();
    }
}
