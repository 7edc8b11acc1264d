/*
 * Shows a page with one switch bound to the care service. The switch starts from the stored state,
 * and each toggle stores the new one.
 */
package com.galvonex.care

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Switch
import com.galvonex.care.service.ICareService

/**
 * The care page: one switch that turns care mode on and off.
 */
class CareMainActivity : Activity() {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, CareMainActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and before any view is built, so the density set here applies
        // to everything this page lays out.
        ICareService.getInstance().onActivityCreated(this)
        super.onCreate(savedInstanceState)
        val toggle = Switch(this).apply {
            id = R.id.care_switch
            setText(R.string.care_mode)
            // Uses the density just set. With normal density 2.0 and zoom 1.25 the density is 2.5,
            // so 16 becomes 40 px.
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            isChecked = ICareService.getInstance().isEnable()
            // The stored flag changes at once, but this page keeps the density set in onCreate.
            setOnCheckedChangeListener { _, checked -> ICareService.getInstance().setEnable(checked) }
        }
        setContentView(toggle, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }
}
