package com.galvonex.care.service

import android.app.Activity
import android.app.Dialog
import android.content.res.Resources

/**
 * The app's care service: care mode and its zoom are kept in preferences.
 */
class CareService : ICareService {

    override fun normalDensity(): Float = Resources.getSystem().displayMetrics.density

    override fun isEnable(): Boolean = false

    override fun currentZoom(): Float = 1f

    override fun onActivityCreated(activity: Activity) {
    }

    override fun assistAlertDialog(dialog: Dialog) {
    }
}
