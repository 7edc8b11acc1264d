package com.zennoria.meeting.call.ui.child

import android.view.View
import res.Layouts

/** A child screen with only its top bar and title. */
open class PlainChildMeetingActivity(private val titleResId: Int) :
    ChildMeetingActivity<ChildMeetingViewModel, View>() {

    override fun getTitleResId(): Int = titleResId

    override fun getLayoutId(): Int = Layouts.meeting_child_empty

    override fun getViewModelClass(): Class<ChildMeetingViewModel> = ChildMeetingViewModel::class.java

    override fun inflateBinding(inflated: View): View = inflated

    override fun initListeners() {
    }
}
