/*
 * Uses setValue on the main thread and postValue elsewhere, and wraps observe so observers can be
 * plain Kotlin lambdas.
 */
package com.galvonex.livedata

import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

/** A MutableLiveData that may be updated from any thread. */
class ThreadMutableLiveData<T> : MutableLiveData<T>() {

    fun updateValue(value: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setValue(value)
        } else {
            // postValue delivers later on the main thread. Several posts made before then deliver
            // only the last value.
            postValue(value)
        }
    }

    fun observeValue(owner: LifecycleOwner, observer: (T) -> Unit) = observe(owner) { observer(it) }
}
