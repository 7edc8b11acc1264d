package com.galvonex.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Binds a text or an icon and shows its view only when there is something to show.
 */
public final class TextViewUtils {

    /**
     * Shows the text; an empty text hides the view.
     */
    public static void bindText(String text, TextView textView) {
        bindVisibleText(!TextUtils.isEmpty(text), text, textView);
    }

    public static void bindVisibleText(boolean visible, String text, TextView textView) {
        textView.setText(text);
        textView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void bindIcon(boolean visible, int resId, ImageView imageView) {
        if (visible) {
            imageView.setImageResource(resId);
        }
        imageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
