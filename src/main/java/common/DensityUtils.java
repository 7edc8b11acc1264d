package common;

import android.content.Context;

public final class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** dp to px at the app's density. */
    public static int convertToPx(float dp) {
        return dpToPx(ResourceUtils.getContext(), dp);
    }
}
