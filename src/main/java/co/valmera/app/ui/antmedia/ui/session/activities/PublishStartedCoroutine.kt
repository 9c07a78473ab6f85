/*
 * Logs the publish-started message, and posts it on the event bus only when it is not null.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import eventbus.EventBus
import utils.AppLogger

internal fun publishStarted(message: String?) {
    AppLogger.d("LiveSessionActivity", "onPublishStarted: $message")

    if (message != null) {
        EventBus.instance.postEvent(false, 154, message)
    }
}
