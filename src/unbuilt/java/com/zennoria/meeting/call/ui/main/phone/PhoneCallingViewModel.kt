package com.zennoria.meeting.call.ui.main.phone

import android.app.Application
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.galvonex.livedata.ThreadMutableLiveData
import com.galvonex.meeting.common.call.MeetingCallingViewModel
import com.galvonex.meeting.common.join.IJoinMeeting
import com.galvonex.vm.AndroidLifecycleViewModel
import com.zennoria.meeting.call.helper.MeetingHelper
import com.zennoria.meeting.call.request.MeetingCtoModel
import com.zennoria.meeting.call.unify.MeetingJoinHelper
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import log.Logger
import res.Strings
import util.ResourceUtils

/**
 * Drives the incoming phone-call screen. Once the local user accepts and the join completes,
 * meetingLiveData gets the joined meeting. A remote "destroy" event shows a toast and starts a
 * 1500 ms timer. The timer then posts finish and releases MeetingHelper. A non-null timer marks
 * that the call is ending. From then on, accept and dismiss return at once, and hang-up and reject
 * do nothing; hang-up and reject also do nothing after a successful accept.
 */
class PhoneCallingViewModel(application: Application) : MeetingCallingViewModel(application) {

    companion object {
        fun obtain(activity: FragmentActivity): PhoneCallingViewModel {
            return AndroidLifecycleViewModel.obtain(activity, PhoneCallingViewModel::class.java)
        }

        private val TAG = PhoneCallingViewModel::class.java.simpleName
    }

    val meetingLiveData = ThreadMutableLiveData<MeetingCtoModel>()
    val answeredLiveData = ThreadMutableLiveData<Boolean>()

    /**
     * accepted is set only in the join callback; acceptStarted is set as soon as acceptCall
     * begins.
     */
    private var accepted = false
    private var acceptStarted = false

    private var timer: Disposable? = null

    private fun startTimer() {
        timer = Observable.timer(1500, TimeUnit.MILLISECONDS)
            .subscribe {
                getFinishLiveData().value = true
                MeetingHelper.getInstance().release()
            }
    }

    override fun hangUp() {
        // After a successful join, or once the ending timer runs, hanging up would be wrong, so
        // the call is ignored.
        if (timer == null && !accepted) {
            super.hangUp()
        }
    }

    override fun rejectCall() {
        if (timer == null && !accepted) {
            super.rejectCall()
        }

    }

    override fun acceptCall(activity: FragmentActivity?) {
        if (timer != null) {
            return
        }
        setLoading(true)
        acceptStarted = true
        // The callback stops the ring, marks the call accepted and publishes the meeting model.
        MeetingJoinHelper {
            Logger.e(TAG, "accept : ")
            stopRing()
            accepted = true
            meetingLiveData.value = it
        }.join(
            activity,
            getCallModel().yzjRoomId,
            IJoinMeeting.FromType.CALLING, getCallModel().name
        )
    }

    override fun handleCallEvent(status: String?): Boolean {
        when {
            // A "join" event that arrives after accept has started is consumed here; before that,
            // it goes to the superclass.
            TextUtils.equals(status, "join") && acceptStarted -> {
                return true
            }
            // "reject" is always consumed without further action.
            TextUtils.equals(status, "reject") -> {
                return true
            }
            // Returning true keeps the superclass from handling "destroy"; closing happens through
            // the timer instead.
            TextUtils.equals(status, "destroy") -> {
                stopRing()
                getToastLiveData().value = ResourceUtils.getString(Strings.meeting_phone_toast_hand_off_end_by_other)
                startTimer()
                return true
            }
            else -> return super.handleCallEvent(status)
        }
    }

    override fun onCallDismissed(activity: FragmentActivity?) {
        if (timer != null) {
            return
        }
        super.onCallDismissed(activity)
    }
}
