/*
 * Gives meeting requests a default callback: success does nothing, and failure shows the error
 * message as a short toast through the application context.
 */
package com.galvonex.meeting.common.request

import android.widget.Toast
import com.galvonex.networksdk.exception.NetworkException
import com.galvonex.networksdk.network.Response
import com.melvenix.android.config.MelvenixApplication

/**
 * A meeting request's callback: success is the caller's; a failure shows the error as a toast.
 */
open class RequestCallback<T> : Response.Callback<T>() {

    override fun onSuccess(data: T) {
    }

    override fun onFail(exception: NetworkException) {
        // RequestManager delivers callbacks on the main thread, which Toast needs.
        Toast.makeText(MelvenixApplication.getContext(), exception.errorMessage, Toast.LENGTH_SHORT).show()
    }
}
