package co.valmera.app.data.model.chatV2.events

import bx.a_2
import dw.l_2

class SocketEventRxBus {
    /**
     * Every event type flows through this one bus as BaseSocketEvent.
     */
    private val bus: a_2<BaseSocketEvent> = a_2.d<BaseSocketEvent>()
    fun send(socketEvent: BaseSocketEvent) {
        bus.onNext(socketEvent)
    }

    fun toObservable(): l_2<BaseSocketEvent> {
        return bus
    }
}
