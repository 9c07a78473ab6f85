package eventbus

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * The live session's event stream: whatever is posted (on [bus] or with [postEvent]) reaches every
 * collector of [events] (it never completes: collect it in a scope that ends). It also keeps the session switches that the tutor's
 * actions turn on and off (hand raise, auto mic).
 */
object EventBus {

    val instance: EventBus get() = this

    private val eventFlow = MutableSharedFlow<Any>(extraBufferCapacity = 64)

    val events: SharedFlow<Any> get() = eventFlow

    val bus = Bus()

    /** An event with a numeric code, as the live session's signalling posts it. */
    class CodedEvent(val sticky: Boolean, val code: Int, val payload: Any?)

    /** Posts one event to the stream. */
    class Bus {
        fun post(event: Any) {
            eventFlow.tryEmit(event)
        }
    }

    @Volatile
    private var handRaiseEnabled = false

    @Volatile
    private var autoMicEnabled = false

    fun postEvent(sticky: Boolean, code: Int, payload: Any?) = bus.post(CodedEvent(sticky, code, payload))

    fun setHandRaiseEnabled(enabled: Boolean) {
        handRaiseEnabled = enabled
    }

    fun isHandRaiseEnabled() = handRaiseEnabled

    fun enableAutoMic() {
        autoMicEnabled = true
    }

    fun disableAutoMic() {
        autoMicEnabled = false
    }

    fun isAutoMicEnabled() = autoMicEnabled
}
