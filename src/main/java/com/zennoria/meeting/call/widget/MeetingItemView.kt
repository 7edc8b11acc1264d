package com.zennoria.meeting.call.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.tongwei.yzj.R

/**
 * A settings row: its label (android:text) and, at the end, a tip.
 */
class MeetingItemView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val tipView = TextView(context)

    init {
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        addView(TextView(context).apply { text = a.getText(0) }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        a.recycle()
        tipView.id = R.id.meeting_item_tip
        addView(tipView)
    }

    fun setTip(tip: String?) {
        tipView.text = tip
    }
}
