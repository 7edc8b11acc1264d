package db;

import android.content.res.ColorStateList;

public final class ColorUtils {

    /**
     * Text colours by state: pressed, then focused, then disabled, else normal.
     */
    public static ColorStateList createColorStateList(int pressed, int focused, int normal, int disabled) {
        int[][] states = {{android.R.attr.state_pressed}, {android.R.attr.state_focused},
                {-android.R.attr.state_enabled}, {}};
        return new ColorStateList(states, new int[]{pressed, focused, disabled, normal});
    }
}
