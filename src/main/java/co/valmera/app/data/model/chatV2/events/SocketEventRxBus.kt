/*
 * Broadcasts socket events through one RxJava PublishSubject, with send feeding it and
 * toObservable exposing it.
 */
package co.valmera.app.data.model.chatV2.events

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class SocketEventRxBus {
    private val bus: PublishSubject<BaseSocketEvent> = PublishSubject.create<BaseSocketEvent>()
    fun send(socketEvent: BaseSocketEvent) {
        bus.onNext(socketEvent)
    }

    /**
     * Late subscribers miss events sent before they subscribed.
     */
    fun toObservable(): Observable<BaseSocketEvent> {
        return bus
    }
}
