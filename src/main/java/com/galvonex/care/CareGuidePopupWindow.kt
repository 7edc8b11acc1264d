/*
 * A full-width popup that dims its activity's window to half opacity from the moment it is built
 * and restores full opacity whenever it is dismissed; "next" only closes it, while "open" launches
 * CareMainActivity and then closes it.
 */
package com.galvonex.care

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.content.res.ResourcesCompat
import com.galvonex.care.databinding.CareDialogGuideBinding
import extensions.click

class CareGuidePopupWindow(context: Activity) : PopupWindow(context) {

    private val activity: Activity = context

    init {
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = true
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(
            ResourcesCompat.getDrawable(
                activity.resources, R.color.transparent, null
            )
        )
        contentView = LayoutInflater.from(activity)
            .inflate(R.layout.care_dialog_guide, null)
        // Measuring with zero specs (unspecified) gives the content its natural size before the
        // popup is shown.
        contentView.measure(0, 0)

        val binding = CareDialogGuideBinding.bind(contentView)
        binding.content.click {
            // consume clicks on the content so they do not fall through
        }
        binding.next.click {
            dismiss()
        }
        binding.open.click {
            CareMainActivity.start(activity)
            dismiss()
        }
        // Dimming happens at construction rather than at show time, so the window stays dimmed
        // until dismiss() runs.
        setWindowAlpha(0.5f)
    }

    private fun setWindowAlpha(alpha: Float) {
        val layoutParams = activity.window.attributes
        layoutParams.alpha = alpha
        activity.window.attributes = layoutParams
    }

    /**
     * Outside touches and the back key also close the popup through dismiss(), so every close path
     * restores the alpha.
     */
    override fun dismiss() {
        super.dismiss()
        setWindowAlpha(1f)
    }

}
