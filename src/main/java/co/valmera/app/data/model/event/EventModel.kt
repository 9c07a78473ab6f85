/*
 * Pairs an event name with a mutable map of its properties.
 */
package co.valmera.app.data.model.event

import java.util.HashMap

data class EventModel(
    val event: String,
    val properties: HashMap<String, Any>
)
