package events

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** An event bus of the Application (primary, secondary, session and UI events). */
class RxBus {
    private val bus: PublishSubject<Any> = PublishSubject.create()

    fun send(event: Any) {
        bus.onNext(event)
    }

    // the name the push service posts under
    fun post(event: Any) = send(event)

    // the name the batch screen publishes under
    fun publish(event: Any) = send(event)

    fun toObservable(): Observable<Any> = bus
}
