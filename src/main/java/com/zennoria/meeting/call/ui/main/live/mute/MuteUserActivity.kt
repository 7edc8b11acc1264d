package com.zennoria.meeting.call.ui.main.live.mute

import android.app.Activity
import android.content.Intent
import com.zennoria.meeting.call.ui.child.PlainChildMeetingActivity
import res.Strings

/** The mute screen: opens with its title. */
class MuteUserActivity : PlainChildMeetingActivity(Strings.meeting_mute) {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, MuteUserActivity::class.java))
        }
    }
}
