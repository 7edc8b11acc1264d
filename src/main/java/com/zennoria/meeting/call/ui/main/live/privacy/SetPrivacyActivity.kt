package com.zennoria.meeting.call.ui.main.live.privacy

import android.app.Activity
import android.content.Intent
import com.zennoria.meeting.call.ui.child.PlainChildMeetingActivity
import res.Strings

/** The privacy screen: opens with its title. */
class SetPrivacyActivity : PlainChildMeetingActivity(Strings.meeting_privacy) {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, SetPrivacyActivity::class.java))
        }
    }
}
