/*
 * Stores the care flag and zoom in the private preferences file "care", with defaults off and
 * 1.25. It applies them in two ways: onActivityCreated rewrites an activity's display density
 * before its views exist, and assistAlertDialog scales the text sizes of an already shown dialog.
 * Every read goes to preferences, so a change made by setEnable shows on the next activity or
 * dialog.
 */
package com.galvonex.care.service

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melvenix.android.config.MelvenixApplication

/**
 * The app's care service: care mode and its zoom are kept in preferences.
 */
class CareService : ICareService {

    private fun prefs(): SharedPreferences =
        MelvenixApplication.getContext().getSharedPreferences("care", Context.MODE_PRIVATE)

    /**
     * Read from the system resources rather than from the activity's metrics, which
     * onActivityCreated overwrites.
     */
    override fun normalDensity(): Float = Resources.getSystem().displayMetrics.density

    override fun isEnable(): Boolean = prefs().getBoolean("enable", false)

    override fun setEnable(enable: Boolean) {
        prefs().edit().putBoolean("enable", enable).apply()
    }

    override fun currentZoom(): Float = prefs().getFloat("zoom", 1.25f)

    /**
     * Sets the activity's density (and so every size it lays out): zoomed when on, else the
     * normal one, undoing an earlier zoom in the metrics activities share.
     */
    override fun onActivityCreated(activity: Activity) {
        val metrics = activity.resources.displayMetrics
        // For example, normal density 3.0 with care on and zoom 1.25 gives 3.75. With care off the
        // density goes back to 3.0.
        metrics.density = normalDensity() * (if (isEnable()) currentZoom() else 1f)
        // Setting scaledDensity to the same value makes sp text follow the zoom as well, with no
        // extra font scale applied on top.
        metrics.scaledDensity = metrics.density
    }

    /** When on, the texts of the shown dialog are enlarged by the zoom. */
    override fun assistAlertDialog(dialog: Dialog) {
        val root = dialog.window?.decorView
        if (isEnable() && root != null) {
            enlarge(root, currentZoom())
        }
    }

    /**
     * Walks the view tree depth first. textSize is in pixels, so 20 px at zoom 1.25 becomes 25 px.
     * Views that are neither text nor groups keep their size.
     */
    private fun enlarge(view: View, zoom: Float) {
        if (view is TextView) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.textSize * zoom)
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                enlarge(view.getChildAt(i), zoom)
            }
        }
    }
}
