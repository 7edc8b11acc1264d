/*
 * Gives a popup offset in pixels: 24 dp converted through the context, plus
 * DensityUtils.convertToPx(16).
 */
package com.galvonex.utils;

import android.content.Context;

import common.DensityUtils;

public class LayoutDimens {
    public static int getPopupOffset(Context context) {
        return DensityUtils.dpToPx(context, 24f) + DensityUtils.convertToPx(16f);
    }
}
