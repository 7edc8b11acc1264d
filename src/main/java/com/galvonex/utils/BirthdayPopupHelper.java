/*
 * Shows a one-time birthday tip as a popup dropped below the given anchor view. A null anchor does
 * nothing, and the FeatureFlags flag decides whether the tip is still due.
 */
package com.galvonex.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.melvenix.android.config.MelvenixApplication;
import com.tongwei.yzj.R;

import popup.AdminPopupWindow;
import prefs.FeatureFlags;

public class BirthdayPopupHelper {
    public static void showBirthdayTip(int popupOffset, int yOffset, View anchor) {
        if (anchor == null) {
            return;
        }

        // 只提示一次
        if (FeatureFlags.shouldShowBirthdayTip()) {
            // The flag is cleared before the popup is built, so the tip is not offered again even
            // if showing it fails.
            FeatureFlags.setShowBirthdayTip(false);
            AdminPopupWindow window = new AdminPopupWindow(MelvenixApplication.getContext(),
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    R.style.adminlocation_popupwindow_anim,
                    popupOffset,
                    yOffset);
            if (!window.isShowing()) {
                window.getTextView().setText(R.string.tips_birthday);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Placed 300 px to the right of and 10 px above the anchor's lower left corner.
                window.showAsDropDown(anchor,
                        300,
                        -10);
            }
        }
    }
}
