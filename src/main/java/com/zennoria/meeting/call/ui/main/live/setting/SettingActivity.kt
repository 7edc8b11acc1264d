/*
 * A settings menu for a live meeting, with rows that open the title, privacy and mute-user
 * screens. The title row also shows the current meeting title as its tip. That title comes from
 * SettingViewModel's LiveData, which holds the value at creation and is then pushed new values by
 * the meeting listener.
 */
package com.zennoria.meeting.call.ui.main.live.setting

import android.app.Activity
import android.content.Intent
import android.view.View
import com.galvonex.utils.ClickUtils
import com.zennoria.meeting.call.databinding.MeetingDialogVsSettingBinding
import com.zennoria.meeting.call.ui.child.ChildMeetingActivity
import com.zennoria.meeting.call.ui.main.live.mute.MuteUserActivity
import com.zennoria.meeting.call.ui.main.live.privacy.SetPrivacyActivity
import com.zennoria.meeting.call.ui.main.live.title.SetTitleActivity
import res.Layouts
import res.Strings

class SettingActivity :
    ChildMeetingActivity<SettingViewModel, MeetingDialogVsSettingBinding>() {

    companion object {
        /**
         * Launches from the given activity with no extras, so the screen reads everything it shows
         * from its view model.
         */
        fun start(activity: Activity) {
            Intent(activity, SettingActivity::class.java).apply {
                activity.startActivity(this)
            }
        }
    }


    override fun getTitleResId(): Int = Strings.meeting_function_set

    override fun getLayoutId(): Int = Layouts.meeting_dialog_vs_setting

    override fun getViewModelClass(): Class<SettingViewModel> = SettingViewModel::class.java

    override fun inflateBinding(inflated: View): MeetingDialogVsSettingBinding {
        return MeetingDialogVsSettingBinding.bind(inflated)
    }

    /**
     * Each row only starts another activity; saving happens on those screens. Changes show up here
     * only as far as the title listener reports them.
     */
    override fun initListeners() {
        ClickUtils.setOnClick(getBinding().titleItem) {
            openTitleSetting(this)
        }
        ClickUtils.setOnClick(getBinding().privacyItem) {
            openPrivacySetting(this)
        }
        ClickUtils.setOnClick(getBinding().muteItem) {
            openMuteUserSetting(this)
        }
        //标题更新监听
        getViewModel().titleLiveData.observeValue(this) {
            updateTip(this, it)
        }
    }

    private fun openTitleSetting(activity: SettingActivity) {
        SetTitleActivity.start(activity)
    }

    private fun openPrivacySetting(activity: SettingActivity) {
        SetPrivacyActivity.start(activity)
    }

    private fun openMuteUserSetting(activity: SettingActivity) {
        MuteUserActivity.start(activity)
    }

    /**
     * A null title is passed straight through to setTip.
     */
    private fun updateTip(activity: SettingActivity, title: String?) {
        activity.getBinding().titleItem.setTip(title)
    }

}
