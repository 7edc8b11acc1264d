package com.galvonex.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.melvenix.android.config.MelvenixApplication;

public final class DrawableUtils {

    /**
     * The app's drawable of that resource name.
     *
     * @throws Resources.NotFoundException for a name the app has no drawable of
     */
    public static Drawable getDrawable(String name) {
        Context context = MelvenixApplication.getContext();
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (id == 0) {
            throw new Resources.NotFoundException("drawable " + name);
        }
        return context.getDrawable(id);
    }
}
