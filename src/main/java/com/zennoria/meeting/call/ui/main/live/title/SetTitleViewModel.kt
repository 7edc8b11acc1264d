package com.zennoria.meeting.call.ui.main.live.title

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.galvonex.networksdk.network.RequestManager
import com.galvonex.networksdk.request.Request
import com.melvenix.android.util.UrlUtils
import com.zennoria.meeting.call.ui.child.ChildMeetingViewModel

class SetTitleViewModel(application: Application) : ChildMeetingViewModel(application) {

    private val savedLiveData = MutableLiveData<Boolean>()

    fun getSavedLiveData(): MutableLiveData<Boolean> = savedLiveData

    fun getCurrentTitle(): String = getMeeting().title ?: ""

    /** Sends the title to the meeting server; TitleSaveRequest takes the answer. */
    fun saveTitle(title: String) {
        val meetingId = getMeeting().id
        RequestManager.getInstance().submit(object : Request<String>(
            Request.POST, UrlUtils.getFullUrl("/meeting/title/save"), TitleSaveRequest(title, this)
        ) {
            override fun getParams(): MutableMap<String, String> =
                hashMapOf("meetingId" to meetingId, "title" to title)

            override fun parse(body: String): String = body
        })
    }
}
