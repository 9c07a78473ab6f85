package events

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** An event bus of the Application (primary, secondary, session and UI events). */
class PlayerEventDispatcher {
    private val bus: PublishSubject<Any> = PublishSubject.create()

    fun send(event: Any) {
        bus.onNext(event)
    }

    fun toObservable(): Observable<Any> = bus
}
