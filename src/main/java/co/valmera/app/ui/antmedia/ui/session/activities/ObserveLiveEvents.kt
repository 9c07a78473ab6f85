package co.valmera.app.ui.antmedia.ui.session.activities

import eventbus.EventBus
import events.TutorVideoDisabledEvent
import utils.AppLogger

/**
 * Suspends until the calling scope is cancelled (the event stream never ends), and only tutor video disabled events are handled while
 * all others are ignored.
 */
internal suspend fun observeLiveEvents() {
    // The subscription is cancelled once the loop ends or fails
    EventBus.instance.events.collect { event ->
        when (event) {
            is TutorVideoDisabledEvent -> AppLogger.d("LiveSessionActivity", "OnTutorVideoDisabled")
        }
    }
}
