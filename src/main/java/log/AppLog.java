package log;

import android.util.Log;

public final class AppLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
