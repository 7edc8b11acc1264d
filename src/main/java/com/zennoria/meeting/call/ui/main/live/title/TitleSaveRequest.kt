/*
 * Callback for the title-change request. On success it writes the saved title into MeetingHelper
 * and posts true to the view model's saved LiveData.
 */
package com.zennoria.meeting.call.ui.main.live.title

import com.galvonex.meeting.common.request.RequestCallback
import com.zennoria.meeting.call.helper.MeetingHelper

/**
 *
 * Description:修改标题请求
 */
class TitleSaveRequest(private val title: String, private val model: SetTitleViewModel) :
    RequestCallback<String>() {

    override fun onSuccess(data: String) {
        super.onSuccess(data)
        MeetingHelper.getInstance().updateTitle(title)
        model.getSavedLiveData().value = true
    }
}
