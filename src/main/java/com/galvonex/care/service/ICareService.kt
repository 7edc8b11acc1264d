/*
 * Declares the care-mode operations and hands out one shared CareService through getInstance.
 */
package com.galvonex.care.service

import android.app.Activity
import android.app.Dialog

/**
 * Care mode (larger text and views): whether it is on, its zoom, and the normal density it
 * enlarges.
 */
interface ICareService {

    fun normalDensity(): Float

    fun isEnable(): Boolean

    fun setEnable(enable: Boolean)

    fun currentZoom(): Float

    fun onActivityCreated(activity: Activity)

    fun assistAlertDialog(dialog: Dialog)

    companion object {
        @Volatile
        private var instance: ICareService? = null

        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second null check inside it stops two threads from each creating an instance.
        fun getInstance(): ICareService {
            return instance ?: synchronized(this) {
                instance ?: CareService().also { instance = it }
            }
        }
    }
}
