package com.zennoria.meeting.call.ui.child

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import com.zennoria.meeting.call.helper.Meeting
import com.zennoria.meeting.call.helper.MeetingHelper

open class ChildMeetingViewModel(application: Application) : AndroidViewModel(application) {

    fun getMeeting(): Meeting = MeetingHelper.getInstance().getMeeting()

    fun showToast(resId: Int) {
        Toast.makeText(getApplication(), resId, Toast.LENGTH_SHORT).show()
    }
}
