package com.zennoria.meeting.call.helper

import event.MeetingListener
import java.util.concurrent.CopyOnWriteArrayList

/** The meeting the user is in. */
class Meeting(val id: String, var title: String?)

/**
 * Holds the current meeting and tells the listeners of its changes.
 */
class MeetingHelper private constructor() {

    private val listeners = CopyOnWriteArrayList<MeetingListener>()

    @Volatile
    private var meeting = Meeting("", null)

    fun getMeeting(): Meeting = meeting

    fun setMeeting(meeting: Meeting) {
        this.meeting = meeting
    }

    fun addListener(listener: MeetingListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: MeetingListener) {
        listeners.remove(listener)
    }

    fun updateTitle(title: String?) {
        meeting.title = title
        listeners.forEach { it.onTitleChanged(title) }
    }

    companion object {
        private val instance = MeetingHelper()

        @JvmStatic
        fun getInstance(): MeetingHelper = instance
    }
}
