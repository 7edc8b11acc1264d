/*
 * Keeps the meeting title as LiveData. It seeds the value from the current meeting and then
 * follows title-change events from MeetingHelper. The listener is added in init and removed in
 * onCleared, so it lives exactly as long as this view model.
 */
package com.zennoria.meeting.call.ui.main.live.setting

import android.app.Application
import com.galvonex.livedata.ThreadMutableLiveData
import com.zennoria.meeting.call.helper.MeetingHelper
import com.zennoria.meeting.call.ui.child.ChildMeetingViewModel
import event.MeetingListener

class SettingViewModel(application: Application) : ChildMeetingViewModel(application) {

    private val titleListener = TitleListener()

    val titleLiveData = ThreadMutableLiveData<String?>()

    /**
     * Listener registration comes before the seed read, so title-change callbacks can reach
     * titleLiveData from the moment the meeting title is read.
     */
    init {
        // 标题更新监听
        MeetingHelper.getInstance().addListener(titleListener)
        titleLiveData.updateValue(getMeeting().title)
    }


    override fun onCleared() {
        super.onCleared()
        MeetingHelper.getInstance().removeListener(titleListener)
    }


    private inner class TitleListener : MeetingListener.Adapter() {
        override fun onTitleChanged(title: String?) {
            super.onTitleChanged(title)
            titleLiveData.updateValue(title)
        }
    }

}
