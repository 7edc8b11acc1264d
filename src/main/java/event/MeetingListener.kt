package event

interface MeetingListener {

    fun onTitleChanged(title: String?)

    /** Empty methods, to override only the ones wanted. */
    open class Adapter : MeetingListener {
        override fun onTitleChanged(title: String?) {
        }
    }
}
