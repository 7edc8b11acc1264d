package com.galvonex.utils;

import android.os.SystemClock;
import android.view.View;

public final class ClickUtils {

    private static final long MIN_INTERVAL_MS = 500;

    /** Sets the click listener, passing on no more than one click per MIN_INTERVAL_MS. */
    public static void setOnClick(View view, View.OnClickListener listener) {
        long[] last = {-MIN_INTERVAL_MS};
        view.setOnClickListener(v -> {
            long now = SystemClock.elapsedRealtime();
            if (now - last[0] >= MIN_INTERVAL_MS) {
                last[0] = now;
                listener.onClick(v);
            }
        });
    }
}
