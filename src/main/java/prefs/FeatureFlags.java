package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvenix.android.config.MelvenixApplication;

/**
 * Feature flags and one-time tips, kept in preferences.
 */
public final class FeatureFlags {

    private static final String PREFS = "feature_flags";
    private static final String BIRTHDAY_TIP = "show_birthday_tip";

    private static SharedPreferences prefs() {
        return MelvenixApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean getFlag(String name) {
        return prefs().getBoolean(name, false);
    }

    public static boolean shouldShowBirthdayTip() {
        return prefs().getBoolean(BIRTHDAY_TIP, true);
    }

    public static void setShowBirthdayTip(boolean show) {
        prefs().edit().putBoolean(BIRTHDAY_TIP, show).apply();
    }
}
