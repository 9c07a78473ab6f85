package co.valmera.app.ui.antmedia.ui.session.activities

import eventbus.EventBus
import events.TutorVideoDisabledEvent
import kotlinx.coroutines.channels.consumeEach
import utils.AppLogger

/**
 * Suspends until the event channel closes, and only tutor video disabled events are handled while
 * all others are ignored.
 */
internal suspend fun observeLiveEvents() {
    // The subscription is cancelled once the loop ends or fails
    EventBus.getInstance().getEventChannel().openSubscription().consumeEach { event ->
        when (event) {
            is TutorVideoDisabledEvent -> AppLogger.d("LiveSessionActivity", "OnTutorVideoDisabled")
        }
    }
}
