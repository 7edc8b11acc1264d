package com.galvonex.utils;

import android.app.Activity;
import android.view.View;
import android.view.Window;

/**
 * How a screen's status bar looks: its colour, and type 1 for dark icons on a light bar.
 */
public class TitleBarConfig {

    private int type;
    private int color;
    private boolean enabled;

    public void setType(int type) {
        this.type = type;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void applyTo(Activity activity) {
        if (!enabled) {
            return;
        }
        Window window = activity.getWindow();
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(type == 1 ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
